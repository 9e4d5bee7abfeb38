/*
 * Lets a ViewModelProvider build AccountViewModel with its AccountRepository passed in, which a
 * no-argument constructor factory cannot do.
 */
package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * AccountViewModel 的 创建工厂
 */
public class AccountViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private AccountRepository accountRepository;

    public AccountViewModelFactory(AccountRepository repository) {
        this.accountRepository = repository;
    }


    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Any other class falls through to NewInstanceFactory, which uses that class's no-argument
        // constructor.
        if (modelClass.isAssignableFrom(AccountViewModel.class)) {
            return (T) new AccountViewModel(accountRepository);
        }
        return super.create(modelClass);
    }
}
