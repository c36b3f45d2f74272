/*
 * Concrete text item; its constructor sets the value field it inherits.
 */
package app.ui.state;

public class TextItem extends TextItemBase {

    public z.a.a.a.a helper;

    public TextItem(String value, String color){
        this.value = value;
    }
}
