/*
 * Holds only a loading flag, which LoadingCallback lowers when a request ends.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LoadingViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
}
