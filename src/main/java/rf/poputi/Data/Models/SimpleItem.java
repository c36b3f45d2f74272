/*
 * List row model pairing a name with a changeable string value, a string callback and a layout
 * resource id.
 */
package rf.poputi.Data.Models;

import androidx.core.util.Consumer;

public class SimpleItem {

    public String name, value;
    public int layout_resource;
    public Consumer<String> consumer;

    /**
     * All four fields are given at construction; only value has a setter.
     */
    public SimpleItem(String name, String value, Consumer<String> consumer, int layout_resource) {
        this.name = name;
        this.value = value;
        this.consumer = consumer;
        this.layout_resource = layout_resource;
    }

    public Consumer<String> getConsumer() {
        return consumer;
    }

    public int getLayout_resource() {
        return layout_resource;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Replaces the value without invoking the consumer.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
