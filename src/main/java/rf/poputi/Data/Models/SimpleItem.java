package rf.poputi.Data.Models;

import j.i.i.b;

/**
 * Pairs a name and value with a layout resource id. Only value has a setter.
 */
public class SimpleItem {

    public String name, value;
    public int layout_resource;
    public b<String> consumer;

    public SimpleItem(String name, String value, b<String> consumer, int layout_resource) {
        this.name = name;
        this.value = value;
        this.consumer = consumer;
        this.layout_resource = layout_resource;
    }

    public b<String> getConsumer() {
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

    public void setValue(String value) {
        this.value = value;
    }
}
