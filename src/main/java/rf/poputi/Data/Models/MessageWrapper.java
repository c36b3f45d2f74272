/*
 * One ticket's message list with its subject, status and ticket id. status has no getter and is
 * read through the field.
 */
package rf.poputi.Data.Models;

import java.util.ArrayList;

public class MessageWrapper {

    public ArrayList<Message> messages;
    public String subject, status;
    public long ticket_id;

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public String getSubject() {
        return subject;
    }

    public long getTicket_id() {
        return ticket_id;
    }

}
