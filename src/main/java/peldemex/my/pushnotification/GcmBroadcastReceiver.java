/*
 * Redirects each incoming message intent to GCMNotificationIntentService in this package and
 * starts it with startWakefulService, which holds a wake lock until the service releases it.
 */
package peldemex.my.pushnotification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Passes each GCM message to GCMNotificationIntentService while holding a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The received intent itself is retargeted, so its extras reach the service unchanged.
        intent.setComponent(new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName()));
        startWakefulService(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
