package app.ui.main;

import androidx.lifecycle.Observer;

import rf.poputi.Views.Main.MainActivity;

public final class MainProgressHandler implements Observer {
    public final MainActivity activity;

    public MainProgressHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Object value) {
        MainActivity activity = this.activity;
        // true shows the indicator (VISIBLE, 0) and false takes it out of layout (GONE, 8). A null
        // value throws on unboxing.
        activity.pb.setVisibility(((Boolean) value).booleanValue() ? 0 : 8);
    }
}
