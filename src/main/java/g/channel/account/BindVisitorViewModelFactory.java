package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BindVisitorViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private BindVisitorRepository repository;

    /**
     * A process-wide single instance.
     */
    private static BindVisitorViewModelFactory instance;

    public static BindVisitorViewModelFactory getInstance(BindVisitorRepository repository) {
        // Only the repository from the first call is kept. Later calls return the same factory and
        // ignore their argument.
        if (instance == null) {
            instance = new BindVisitorViewModelFactory(repository);
        }
        return instance;
    }

    private BindVisitorViewModelFactory(BindVisitorRepository repository) {
        super();
        this.repository = repository;
    }

    /**
     * Creates a new instance of the given {@code Class}.
     * <p>
     *
     * @param modelClass a {@code Class} whose instance is requested
     * @return a newly created ViewModel
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(BindVisitorViewModel.class)) {
            return (T) new BindVisitorViewModel(this.repository);
        }
        // Any other class falls back to NewInstanceFactory, which needs a public no-arg
        // constructor.
        return super.create(modelClass);
    }
}
