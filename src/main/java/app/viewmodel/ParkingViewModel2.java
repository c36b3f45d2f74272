package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public class ParkingViewModel2 extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Not created here. Assign it before ParkingDetailCallback writes to it.
     */
    public SingleLiveEvent<SimpleResponse<Parking>> parkingResult;
}
