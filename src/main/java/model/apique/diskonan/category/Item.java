/*
 * One category with an id, a name and an image path. The id and name have setters, so an item can
 * be built in code as well as parsed.
 */
package model.apique.diskonan.category;

public class Item {
    private String id;
    private String name;
    private String imagePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
