/*
 * Fields are set through one of two constructors and then read through getters; the critical flag
 * is the only optional one.
 */
package rf.poputi.Data.Models;

import android.graphics.drawable.Drawable;

import androidx.core.util.Consumer;

/**
 * Row data holding two texts, an image and an action of type Consumer<String>.
 */
public class ProfileItem {

    public String primaryText, addictionText;
    public Consumer<String> action;
    public Drawable image;
    public boolean critical;

    /**
     * The four-argument form leaves critical at its default of false.
     */
    public ProfileItem(String primaryText, String addictionText, Consumer<String> action, Drawable image) {
        this.primaryText = primaryText;
        this.addictionText = addictionText;
        this.action = action;
        this.image = image;
    }

    /**
     * Same as the shorter constructor except that it also sets critical, which isCritical then
     * reports.
     */
    public ProfileItem(String primaryText, String addictionText, Consumer<String> action, Drawable image, boolean critical) {
        this.primaryText = primaryText;
        this.addictionText = addictionText;
        this.action = action;
        this.image = image;
        this.critical = critical;
    }

    public Consumer<String> getAction() {
        return action;
    }

    public String getAddictionText() {
        return addictionText;
    }

    public Drawable getImage() {
        return image;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public boolean isCritical() {
        return critical;
    }
}
