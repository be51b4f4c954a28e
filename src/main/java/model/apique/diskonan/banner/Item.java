/*
 * One banner entry with a name, an image path and a link, all read-only.
 */
package model.apique.diskonan.banner;

public class Item {
    private String name;
    private String imagePath;
    private String link;

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLink() {
        return link;
    }
}
