/*
 * Notification method reply: a success flag plus a Data section of entries.
 */
package model.apique.diskonan.notificationmethod;

public class Method {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }
}
