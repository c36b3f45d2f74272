/*
 * Plain payment record with amount, bonus amount, type, description, creation time and an optional
 * bank card.
 */
package rf.poputi.Data.Models;

public class Payment {

    public float bonus_amount, amount;
    public BankCard card;
    public String type, desc, created_at;

    /**
     * Only four fields are set here; bonus_amount stays 0 and card stays null unless assigned
     * directly.
     */
    public Payment(float amount, String type, String created_at, String desc) {
        this.amount = amount;
        this.type = type;
        this.created_at = created_at;
        this.desc = desc;
    }

    public float getAmount() {
        return amount;
    }

    public float getBonus_amount() {
        return bonus_amount;
    }

    public BankCard getCard() {
        return card;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }
}
