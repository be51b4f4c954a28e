/*
 * Drives the settings screen. Its switches write flags to TinyDB, the email switch syncs with the
 * server, and other controls clear the image cache, show info dialogs and a hidden credits dialog,
 * and link to the web, the category picker and a mail app. openWithEmailSwitch sets the server's
 * email flag to "1" and waits until the switch is enabled, which shows the server reply was read.
 * click idles the main looper after each click so dialogs and starts are recorded. The second test
 * checks that the email switch returns to checked when the server refuses the change or cannot be
 * reached.
 */
package com.peldemex.diskonan;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldemex.diskonan.activity.CategoryActivity;
import com.peldemex.diskonan.activity.SettingActivity;
import com.peldemex.diskonan.helper.CompareHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import model.apique.diskonan.product.Product;
import peldemex.my.pushnotification.ApplicationConstants;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (switches, email setting on the server, image cache, info, links). */
public class SettingTest extends AppTestBase {

    private SettingActivity activity;

    /** Opens the settings (the server holding email "1") and waits until the email switch has been read. */
    private SwitchCompat openWithEmailSwitch() throws Exception {
        // Sets the flag through the test server's own endpoint so the switch starts checked.
        call("GET", "/setnotificationmethod?email=1", null);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat email = activity.findViewById(R.id.switch_email);
        waitUntil(email::isEnabled);
        return email;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String latestDialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAreStoredSentAndActedOn() throws Exception {
        logIn();
        String products = call("GET", "/searchproducts?page=1&keyword=sepatu", null);
        // Adding a product to compare posts one notification. Turning compare-on-notification off
        // must cancel it, as the assertion below shows.
        new CompareHelper(app()).addProduct(new Gson().fromJson(products, Product.class).getData().getItems().get(0));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());

        SwitchCompat email = openWithEmailSwitch();
        assertTrue(email.isChecked());
        click(R.id.switch_pushNotifikasi);
        assertTrue(tinyDB().getBoolean(StaticVariable.PREVENT_PUSH));
        click(R.id.switch_compare);
        assertTrue(tinyDB().getBoolean(StaticVariable.PREVENT_COMPARE_ON_NOTIF));
        assertEquals(0, notifications.size());
        email.performClick();
        // The email change is asynchronous. The test waits for PREVENT_EMAIL and then reads "0" as
        // the server's flag.
        waitUntil(() -> tinyDB().getBoolean(StaticVariable.PREVENT_EMAIL));
        assertEquals("0", server.emailFlag(EMAIL));

        File images = new File(app().getCacheDir(), "images");
        images.mkdirs();
        // An empty file in the images directory gives the confirmed delete something to remove.
        new FileOutputStream(new File(images, "1234")).close();
        click(R.id.btn_hapusCache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, images.listFiles().length);

        // Both info buttons show the same notification message.
        for (int id : new int[]{R.id.btn_push, R.id.btn_email}) {
            click(id);
            assertEquals(app().getString(R.string.pesan_notifikasi), latestDialogText(android.R.id.message));
        }
        // Two taps, a 600 ms pause, and a third tap still leave the info dialog as the latest.
        // Only the three quick taps after the pause open the credits dialog titled "Created by".
        Dialog info = ShadowDialog.getLatestDialog();
        click(R.id.btn_version);
        click(R.id.btn_version);
        idleFor(600);
        click(R.id.btn_version);
        assertSame(info, ShadowDialog.getLatestDialog());
        click(R.id.btn_version);
        click(R.id.btn_version);
        assertEquals("Created by", latestDialogText(R.id.alertTitle));

        click(R.id.btn_website);
        Intent web = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app().getString(R.string.web_url), web.getDataString());
        click(R.id.btn_kategoriFavorit);
        assertEquals(CategoryActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers an activity for SENDTO with a mailto scheme so the feedback intent has a
        // handler to resolve to.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailFilter = new IntentFilter(Intent.ACTION_SENDTO);
        mailFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mailFilter.addDataScheme("mailto");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, mailFilter);
        click(R.id.btn_feedback);
        Intent feedback = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertArrayEquals(new String[]{"info@shop.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Runs the main looper task by task for a second of real time; the condition must hold throughout. */
    private static void assertHoldsForASecond(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock loop rather than idleFor, so the condition is checked after every single
        // looper task and every millisecond.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).runOneTask();
            }
            assertTrue(condition.getAsBoolean());
            Thread.sleep(1);
        }
    }

    @Test
    public void emailSwitchRevertsWhenTheServerRefusesOrFails() throws Exception {
        logIn();
        SwitchCompat email = openWithEmailSwitch();
        // With no stored email the change is refused. The switch must flip back to checked and
        // PREVENT_EMAIL stay false for a whole second, and the server flag stays "1".
        tinyDB().putString(ApplicationConstants.EMAIL_USER, null);
        email.performClick();
        waitUntil(email::isChecked);
        assertHoldsForASecond(() -> email.isChecked() && !tinyDB().getBoolean(StaticVariable.PREVENT_EMAIL));
        assertEquals("1", server.emailFlag(EMAIL));

        tinyDB().putString(ApplicationConstants.EMAIL_USER, EMAIL);
        // Points requests at local port 1. The switch shows unchecked at once and reverts after
        // the failure, and the finally restores the server URL.
        System.setProperty("diskonan.server", "http://127.0.0.1:1");
        try {
            email.performClick();
            assertFalse(email.isChecked());
            waitUntil(email::isChecked);
        } finally {
            System.setProperty("diskonan.server", server.baseUrl());
        }
        assertEquals("1", server.emailFlag(EMAIL));
    }
}
