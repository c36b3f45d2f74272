/*
 * Start-up message record: a text and whether it is active.
 */
package rf.poputi.Data.Models;

public class StartMessage {

    public boolean active;
    public String message;

    public String getMessage() {
        return message;
    }

    public boolean isActive() {
        return active;
    }
}
