/*
 * Row of a details list, with a type code and three strings.
 */
package rf.poputi.Data.Models;

public class HistoryDetailsItem {

    /**
     * Row kinds 0 to 3 that code reading getType can tell apart.
     */
    public static final int MAIN_TYPE = 0,
            DETAILS_TYPE = 1,
            DISCOUNT_TYPE = 2,
            DIVIDER_TYPE = 3;

    public int type;
    public String mainText, valueText, subvalueText;

    /**
     * Takes subvalueText before valueText, the reverse of the field order, so callers must pass
     * arguments in that order.
     */
    public HistoryDetailsItem(int type, String mainText, String subvalueText, String valueText) {
        this.type = type;
        this.mainText = mainText;
        this.valueText = valueText;
        this.subvalueText = subvalueText;
    }

    public String getMainText() {
        return mainText;
    }

    public String getSubvalueText() {
        return subvalueText;
    }

    public int getType() {
        return type;
    }

    public String getValueText() {
        return valueText;
    }
}
