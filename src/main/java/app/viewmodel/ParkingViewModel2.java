package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.Parking;
import rf.poputi.Data.Models.SimpleResponse;

public class ParkingViewModel2 extends j.p.x_2 {
    public j.p.p_2<Boolean> loading = new j.p.p_2<>();
    /**
     * Not created here. Assign it before ParkingDetailCallback writes to it.
     */
    public SingleLiveEvent<SimpleResponse<Parking>> parkingResult;
}
