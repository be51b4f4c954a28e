/*
 * Covers the notification list screen and the push path from broadcast to posted notification and
 * launcher badge. The @Before registers a home activity and a badge-count receiver in the shadow
 * package manager, so badge broadcasts have a target. lastBadge reads the count from the latest
 * such broadcast. push sends the GCM receive broadcast and idles the main looper so the receiver
 * can start the intent service, then runs that service on the test thread. The tests check titles
 * and text, the stored BADGE_COUNT and the broadcast badge, including the logged-out and
 * push-disabled cases.
 */
package com.peldemex.diskonan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldemex.diskonan.activity.DetailImageActivity;
import com.peldemex.diskonan.activity.DetailProductActivity;
import com.peldemex.diskonan.activity.PemberitahuanActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;


import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;
import peldemex.my.pushnotification.GCMNotificationIntentService;
import peldemex.my.pushnotification.GcmBroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The notification list, and a push message turned into a notification and badge. */
public class NotificationTest extends AppTestBase {
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** The host's launcher: a home screen and its badge receiver, which ShortcutBadger talks to. */
    @Before
    public void installLauncher() {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        pm.addActivityIfNotPresent(home);
        // Both HOME and DEFAULT are added so the activity resolves as a home screen for an
        // ACTION_MAIN + CATEGORY_HOME query.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, homeFilter);
        ComponentName badge = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        pm.addReceiverIfNotPresent(badge);
        pm.addIntentFilterForReceiver(badge, new IntentFilter(BADGE_UPDATE));
    }

    private static int lastBadge() {
        // -1 is returned when no badge broadcast was sent, and is also the default if the extra is
        // missing. The loop keeps overwriting, so the latest matching broadcast wins: broadcasts
        // carrying 1 and then 2 give 2.
        int count = -1;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(intent.getAction())) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push as the host would and gives the service the receiver started. */
    private static IntentServiceController<GCMNotificationIntentService> push(String message) {
        // An ordered broadcast with no required permission. Idling the main looper delivers it,
        // and the shadow application then records the service the receiver starts.
        app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message), null);
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        // Fails early if the receiver started some other service.
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the work on the test thread, so the notification and badge exist when
        // push returns. The controller is returned so a test can handle the same intent again.
        return Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().handleIntent();
    }

    @Test
    public void notificationListClearsTheBadgeAndOpensWhatARowNames() throws Exception {
        logIn();
        // Seeds a badge of 3 so that opening the list visibly resets it to 0, both in TinyDB and
        // in a badge broadcast.
        tinyDB().putInt(StaticVariable.BADGE_COUNT, 3);
        PemberitahuanActivity activity = Robolectric.buildActivity(PemberitahuanActivity.class).setup().get();
        assertEquals(0, tinyDB().getInt(StaticVariable.BADGE_COUNT));
        assertEquals(0, lastBadge());

        ListView list = activity.findViewById(R.id.list_pemberitahuan);
        // The adapter count includes footer views, so the footer is subtracted before comparing
        // with the 6 rows the server returns.
        waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 6);
        // The fetched list is also cached in TinyDB under its URL key.
        assertEquals(6, tinyDB().getObject(StaticVariable.URL_GETNOTIFICATIONS, Product.class).getData().getItems().size());
        Item first = (Item) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sepatu Lari Pria Ringan turun 30%", ((TextView) row.findViewById(R.id.txt_description)).getText().toString());
        assertEquals(StaticVariable.convertDate(app(), first.getNotificationCreatedAt()),
                ((TextView) row.findViewById(R.id.txt_date)).getText().toString());

        // Clicking row 0 stores its item and opens the product detail. Clicking row 1 stores an
        // image URL and opens the image viewer.
        row.performClick();
        assertEquals(first.getLink(), tinyDB().getObject(StaticVariable.SELECTED_ITEM, Item.class).getLink());
        assertEquals(DetailProductActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(server.baseUrl() + "/images/banner-sepatu.png", tinyDB().getString(StaticVariable.IMAGE_SELECTED));
        assertEquals(DetailImageActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushPostsANotificationAndSetsTheBadge() throws Exception {
        logIn();
        push("Diskon baru");
        // Both pushes use the same notifyID, so the second one replaces the first notification
        // rather than adding another.
        Notification posted = notifications().getNotification(GCMNotificationIntentService.notifyID);
        assertEquals("Pemberitahuan", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Diskon baru", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, tinyDB().getInt(StaticVariable.BADGE_COUNT));
        assertEquals(1, lastBadge());

        // The next push comes to a new instance of the service, which goes on from the stored count.
        push("Diskon lagi");
        posted = notifications().getNotification(GCMNotificationIntentService.notifyID);
        // After two messages the title is prefixed with the count. The big text lists each message
        // on its own line, each prefixed with "#".
        assertEquals("2 Pemberitahuan", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("#Diskon baru\n#Diskon lagi", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(2, lastBadge());
    }

    @Test
    public void pushRulesForLoggedOutUsersSwitchedOffPushAndRepeatedMessages() throws Exception {
        // Before logIn, a push posts nothing and leaves BADGE_COUNT at 0.
        push("Diskon baru");
        assertEquals(0, notifications().size());
        assertEquals(0, tinyDB().getInt(StaticVariable.BADGE_COUNT));

        logIn();
        // With PREVENT_PUSH set, no notification is posted, but the badge still counts up to 1.
        tinyDB().putBoolean(StaticVariable.PREVENT_PUSH, true);
        IntentServiceController<GCMNotificationIntentService> service = push("Diskon baru");
        assertEquals(0, notifications().size());
        assertEquals(1, tinyDB().getInt(StaticVariable.BADGE_COUNT));

        tinyDB().putBoolean(StaticVariable.PREVENT_PUSH, false);
        // Handling the same intent again after clearing the flag carries the count on from 1 to 2,
        // and the title counts both messages.
        service.handleIntent();
        Notification posted = notifications().getNotification(GCMNotificationIntentService.notifyID);
        assertEquals("2 Pemberitahuan", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, tinyDB().getInt(StaticVariable.BADGE_COUNT));
    }
}
