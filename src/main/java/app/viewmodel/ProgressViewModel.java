package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds only the loading flag that StoryCallback sets to false when its call ends.
 */
public class ProgressViewModel extends ViewModel {
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
}
