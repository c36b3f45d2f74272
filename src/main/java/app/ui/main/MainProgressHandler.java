package app.ui.main;

import j.p.q_2;

import rf.poputi.Views.Main.MainActivity;

public final class MainProgressHandler implements q_2 {
    public final MainActivity activity;

    public MainProgressHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void a(Object value) {
        MainActivity activity = this.activity;
        // true shows the indicator (VISIBLE, 0) and false takes it out of layout (GONE, 8). A null
        // value throws on unboxing.
        activity.loadingIndicator.setVisibility(((Boolean) value).booleanValue() ? 0 : 8);
    }
}
