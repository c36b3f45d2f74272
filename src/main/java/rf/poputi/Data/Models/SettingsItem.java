/*
 * Settings row model: primary and secondary text, a flag telling whether the row is a switch, its
 * current boolean value and a callback taking a Boolean.
 */
package rf.poputi.Data.Models;

import androidx.core.util.Consumer;

public class SettingsItem {

    public String primary, secondary;
    public boolean isSwitch, value;
    public Consumer<Boolean> consumer;

    public SettingsItem(String primary, String secondary, boolean isSwitch, Consumer<Boolean> consumer, boolean value) {
        this.primary = primary;
        this.isSwitch = isSwitch;
        this.consumer = consumer;
        this.secondary = secondary;
        this.value = value;
    }

    public Consumer<Boolean> getConsumer() {
        return consumer;
    }

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public boolean isValue() {
        return value;
    }

    /**
     * Updates only the stored value; the consumer is not invoked here.
     */
    public void setValue(boolean value) {
        this.value = value;
    }
}
