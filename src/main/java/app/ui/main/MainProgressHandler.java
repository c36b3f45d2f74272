package app.ui.main;

import android.view.View;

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
        // true shows the indicator and false takes it out of layout. A null value throws on
        // unboxing.
        activity.pb.setVisibility(((Boolean) value).booleanValue() ? View.VISIBLE : View.GONE);
    }
}
