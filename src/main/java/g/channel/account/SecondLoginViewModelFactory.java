/*
 * Supplies the data source to SecondLoginViewModel, which has no no-arg constructor. Any other
 * class falls through to the default factory, which instantiates it through its no-arg
 * constructor.
 */
package g.channel.account;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SecondLoginViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private SecondLoginDataSource repository;

    public SecondLoginViewModelFactory(SecondLoginDataSource repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(SecondLoginViewModel.class)){
            return (T)new SecondLoginViewModel(repository);
        }
        return super.create(modelClass);
    }
}
