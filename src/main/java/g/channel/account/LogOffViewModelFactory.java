/*
 * Lazily created singleton factory that gives LogOffViewModel the stored LogOffRepository and
 * hands other classes to the default no-arg construction.
 */
package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class LogOffViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private static LogOffViewModelFactory instance;

    /**
     * The repository from the first call is kept; later arguments are ignored.
     */
    public static LogOffViewModelFactory getInstance(LogOffRepository repository) {
        if (instance == null) {
            instance = new LogOffViewModelFactory(repository);
        }
        return instance;
    }

    private LogOffRepository repository;

    private LogOffViewModelFactory(LogOffRepository repository) {
        this.repository = repository;
    }


    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Without this branch, the default factory would use the no-arg constructor, which leaves
        // the log-off result null.
        if (modelClass.isAssignableFrom(LogOffViewModel.class)) {
            return (T) new LogOffViewModel(repository);
        }

        return super.create(modelClass);
    }
}
