package app.viewmodel;

import j.p.p_2;
import j.p.x_2;
import rf.poputi.Data.Models.LoadingReason;

/**
 * Holds the loading flag and the loading reason that TripEndCallback sets when its call ends.
 */
public class EndTripViewModel extends x_2 {
    public p_2<Boolean> loading = new p_2<>();
    public p_2<LoadingReason> loadingReason = new p_2<>();
}
