package app.ui.main;

import android.graphics.drawable.Drawable;

import rf.poputi.Views.Main.MainActivity;

/**
 * An image target of width×height that places every drawable it receives into bottom navigation
 * item 4.
 */
public class UserPhotoTarget extends k.e.a.q.i.c {
    public final MainActivity activity;

    public UserPhotoTarget(MainActivity mainActivity, int width, int height) {
        super(width, height);
        this.activity = mainActivity;
    }

    /**
     * All three callbacks do the same update, so whichever drawable arrives ends up in the same
     * slot, followed by a refresh.
     */
    @Override
    public void d(Drawable drawable) {
        k.d.a.d item = this.activity.bottomNavigation.d(4);
        item.b = drawable;
        item.c_3 = 0;
        this.activity.bottomNavigation.b();
    }

    @Override
    public void g(Drawable drawable) {
        k.d.a.d item = this.activity.bottomNavigation.d(4);
        item.b = drawable;
        item.c_3 = 0;
        this.activity.bottomNavigation.b();
    }

    @Override
    public void b(Object resource, k.e.a.q.j.b transition) {
        Drawable drawable = (Drawable) resource;
        k.d.a.d item = this.activity.bottomNavigation.d(4);
        item.b = drawable;
        item.c_3 = 0;
        this.activity.bottomNavigation.b();
    }
}
