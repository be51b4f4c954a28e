/*
 * Comment list reply: a success flag plus a paged Data section.
 */
package model.apique.diskonan.comment;

public class Comment {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
