/*
 * Data section of a Post reply, holding only a message text.
 */
package model.apique.diskonan.post;

public class Data {
    private String message;

    public String getMessage() {
        return message;
    }
}
