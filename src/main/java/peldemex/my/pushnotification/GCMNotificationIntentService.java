package peldemex.my.pushnotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.activity.PemberitahuanActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.library.ShortcutBadgeException;
import com.library.ShortcutBadger;

import java.util.ArrayList;

 /**
  * IntentService handles one intent at a time and stops once its queue empties, so the count goes
  * on from the stored BADGE_COUNT and the messages are kept by the class, not by an instance.
  */
 public class GCMNotificationIntentService extends IntentService {
    // Sets an ID for the notification, so it can be updated
    public static final int notifyID = 9001;
    Context context;
    TinyDB tinyDB;

    public int count = 0;
    public static ArrayList<String> messages = new ArrayList<String>();

    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // A missing MSG_KEY extra is passed on as the text "null" by the "" + concatenation.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // Filter messages based on message type; other message types are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors and deleted-message notices post empty text, but still add an entry
                // and raise the count.
                sendNotification("");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If it's a regular GCM message, show it.
                sendNotification("" + extras.get(ApplicationConstants.MSG_KEY));
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Put the message into a notification and post it.
     **/
    private void sendNotification(String msg) {
        // Any exception is logged and dropped, so onHandleIntent still reaches
        // completeWakefulIntent.
        try{
        context=getApplicationContext();
        tinyDB = new TinyDB(context);
        // Opening the notifications sets the stored count back to 0, which drops the kept messages.
        count = tinyDB.getInt(StaticVariable.BADGE_COUNT);
        if (count == 0) {
            messages.clear();
        }

        // When set, nothing is posted, yet the badge and the stored count still update.
        boolean preventPush = tinyDB.getBoolean(StaticVariable.PREVENT_PUSH);

        //Intent ke Halaman Pemberitahuan Activity
        Intent resultIntent = new Intent(context, PemberitahuanActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent, and it always opens
        // PemberitahuanActivity.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        //Tambah Pesan Masjid
        messages.add(msg);

        //Build Pesan Masjid
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context);
        // For example, the third push since the notifications were opened gives the title
        // "3 Pemberitahuan".
        count++;
        if (count>1){
            mNotifyBuilder.setContentTitle(count + " Pemberitahuan");
        }else{
            mNotifyBuilder.setContentTitle("Pemberitahuan");
        }
        // The expanded view lists all kept messages; the collapsed text shows only the newest.
        mNotifyBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(setMessage(messages)));
        mNotifyBuilder.setSmallIcon(getNotificationIcon());
        mNotifyBuilder.setWhen(System.currentTimeMillis());
        mNotifyBuilder.setContentText(msg);
        mNotifyBuilder.setContentIntent(resultPendingIntent);

        //Set Sound,Vibration dan Light Notification
        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;
        mNotifyBuilder.setDefaults(defaults);
        mNotifyBuilder.setAutoCancel(true);

        // Logged-out users get no notification or badge, and the count is not stored.
        if (tinyDB.getBoolean(StaticVariable.ISLOGIN)) {
            if(!preventPush)
                mNotificationManager.notify(notifyID, mNotifyBuilder.build());

            try {
                tinyDB.putInt(StaticVariable.BADGE_COUNT, count);
                //Set the number of notifications
                ShortcutBadger.setBadge(context, count);
            } catch (ShortcutBadgeException e) {
                e.printStackTrace();
                Log.d("error message", "" + e.getMessage());
            } catch (Exception e) {
            }
        }
    } catch (Exception e) {
            Log.e("errorMessage", "" + e.getMessage());
    }
    }


    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return R.mipmap.ic_launcher;
    }

    /* Berfungsi untuk membuat pesan masjid */
    public String setMessage(ArrayList<String> messages) {
        // Each message is prefixed with '#' and separated by a newline; e.g. [a, b] gives
        // "#a\n#b", and an empty list gives "#".
        String result="#";

        for (int i=0; i< messages.size();i++) {

            if (i != (messages.size() - 1)) {
                result += messages.get(i) + "\n#";
            } else {
                result += messages.get(i) ;
            }

        }
        return result;

    }
}
