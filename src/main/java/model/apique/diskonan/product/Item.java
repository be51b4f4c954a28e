/*
 * One product entry as parsed from a reply. Every value, prices and diskon included, is kept as a
 * String, so any arithmetic or number formatting is left to the caller. Besides the product fields
 * it carries a notification type, description, creation time and image path. Only the id has a
 * setter, so every other field keeps what the parser put there, which is null for any field the
 * reply leaves out.
 */
package model.apique.diskonan.product;

public class Item {
    private String id;
    private String name;
    private String link;
    private String newPrice;
    private String oldPrice;
    private String diskon;
    private String categoryId;
    private String keyword;
    private String storeName;
    private String description;
    private String imagePath;
    private String notificationType;
    private String notificationDescription;
    private String notificationCreatedAt;
    private String notificationImagePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getDiskon() {
        return diskon;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getNotificationDescription() {
        return notificationDescription;
    }

    public String getNotificationCreatedAt() {
        return notificationCreatedAt;
    }

    public String getNotificationImagePath() {
        return notificationImagePath;
    }
}
