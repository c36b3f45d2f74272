/*
 * Abstract base that holds the text value shared by text items.
 */
package app.ui.state;

public abstract class TextItemBase {

    public String value;
}
