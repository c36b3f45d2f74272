/*
 * View model for the parking detail screen. loadParking raises the loading flag and starts the
 * request, and the callback built with this view model fills parkingResult.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public class ParkingDetailViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public SingleLiveEvent<SimpleResponse<Parking>> parkingResult;

    /**
     * Loads one parking by its id (GET /api/parkings/{id}). Each call gives parkingResult a new
     * event, which ParkingDetailCallback fills.
     */
    public SingleLiveEvent<SimpleResponse<Parking>> loadParking(long id) {
        // Replacing the event means an observer on an earlier event never receives this reply, so
        // callers must observe the returned object.
        parkingResult = new SingleLiveEvent<>();
        loading.postValue(true);
        ApiClient.INSTANCE.api.getParking(id, "Bearer " + UtilsKt.getUserToken()).enqueue(new ParkingDetailCallback(this));
        return parkingResult;
    }
}
