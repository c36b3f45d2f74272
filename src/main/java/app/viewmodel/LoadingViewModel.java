package app.viewmodel;

import j.p.p_2;
import j.p.x_2;

/**
 * Holds only the loading flag that LoadingCallback sets to false when its call ends.
 */
public class LoadingViewModel extends x_2 {
    public p_2<Boolean> loading = new p_2<>();
}
