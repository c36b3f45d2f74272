/*
 * Pairs a regex, kept as an uncompiled string, with a drawable resource id.
 */
package rf.poputi.Data.Models;

public class CardType {

    public String regex;
    public int drawableResource;

    public CardType(String regex, int drawableResource) {
        this.regex = regex;
        this.drawableResource = drawableResource;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    public String getRegex() {
        return regex;
    }
}
