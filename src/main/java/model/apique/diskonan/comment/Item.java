/*
 * One comment with its text, the user's name, an update time and an image path, all kept as
 * strings; the time is not parsed into a date here. Every field has a setter, so an item can be
 * filled in code as well as by parsing.
 */
package model.apique.diskonan.comment;

public class Item {
    private String comment;
    private String userName;
    private String updatedAt;
    private String imagePath;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
