/*
 * One notification method entry, carrying only an email.
 */
package model.apique.diskonan.notificationmethod;

public class Item {
    private String email;

    public String getEmail() {
        return email;
    }
}
