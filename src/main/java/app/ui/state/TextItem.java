package app.ui.state;

public class TextItem extends TextItemBase {

    public TextHelper helper;

    /**
     * Only value is stored; helper stays null after this constructor.
     */
    public TextItem(String value, String color){
        this.value = value;
    }
}
