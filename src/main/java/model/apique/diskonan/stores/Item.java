/*
 * One store: its id and its name.
 */
package model.apique.diskonan.stores;

public class Item {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
