/*
 * State-only view model with a loading flag and a loadingReason; TripEndCallback updates the
 * reason when its request finishes.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import rf.poputi.Data.Models.LoadingReason;

public class EndTripViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<LoadingReason> loadingReason = new MutableLiveData<>();
}
