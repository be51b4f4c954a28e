/*
 * Shared string constants for push messaging: the project id, server endpoints, and the key names
 * under which values are stored or read.
 */
package peldemex.my.pushnotification;

public interface ApplicationConstants {
    // Google project id
    String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";
    /**
     * Each endpoint pair here shares one script and differs only in the query flag it passes.
     */
    String APP_SERVER_URL_REGISTER = "http://192.168.1.77/gcm/gcm.php?RegisterId=true";
    String APP_SERVER_URL_UNREGISTER = "http://192.168.1.77/gcm/gcm.php?UnRegisterId=true";

    String APP_SERVER_URL_LOGIN = "http://news.example/push_notification.php?login=true";
    String APP_SERVER_URL_LOGOUT = "http://news.example/push_notification.php?logout=true";

    /**
     * These hold key names rather than values; MSG_KEY is the extra from which the push service
     * reads the message text.
     */
    String DOMAIN_KEY = "domain";
    String ENTITYID_KEY = "entity_id";
    String MSG_KEY = "message";
    String KEY = "YOUR_SECRET_KEY";
    String REG_ID = "regId";
    String EMAIL_USER = "email_user";
    String NOTIFICATION = "notification_status";
    String USER_DETAILS = "user_details";
}
