package app.viewmodel;

import j.p.p_2;
import j.p.x_2;

/**
 * Holds only the loading flag that StoryCallback sets to false when its call ends.
 */
public class ProgressViewModel extends x_2 {
    public p_2<Boolean> loading = new p_2<>();
}
