/*
 * Lazily created singleton factory that builds BindEmailViewModel with the stored
 * MailboxRepository and hands any other class to the default no-arg construction.
 */
package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class BindEmailViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    public MailboxRepository mailboxRepository;

    private static BindEmailViewModelFactory instance;

    /**
     * Only the repository from the first call is kept; once the instance exists, later arguments
     * are ignored.
     */
    public static BindEmailViewModelFactory getInstance(MailboxRepository mailboxRepository) {
        if (instance == null) {
            instance = new BindEmailViewModelFactory(mailboxRepository);
        }
        return instance;
    }

    private BindEmailViewModelFactory(MailboxRepository mailboxRepository) {
        this.mailboxRepository = mailboxRepository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches a requested supertype of BindEmailViewModel.
        if (modelClass.isAssignableFrom(BindEmailViewModel.class)) {
            return (T) new BindEmailViewModel(mailboxRepository);
        }
        return super.create(modelClass);
    }
}
