package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds LoginViewModel instances that share the given AccountDataSource.
 */
public class LoginViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private AccountDataSource repository;

    public LoginViewModelFactory(AccountDataSource repository){
        super();
        this.repository =repository;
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
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(this.repository);
        }
        // Any other class goes through NewInstanceFactory and needs a public no-arg constructor.
        return super.create(modelClass);
    }
}
