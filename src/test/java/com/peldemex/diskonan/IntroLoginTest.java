/*
 * Drives two first-run screens under Robolectric. The first is the intro pager, whose three slides
 * take their titles from string resources and whose Done button leads to login. The second is the
 * login screen, whose button signs in and hands off to the category picker. Each test builds its
 * activity and acts on its views. It then reads the next started activity. The login test also
 * reads the account state on the test server and the values written to TinyDB.
 */
package com.peldemex.diskonan;

import android.content.Intent;

import com.github.paolorotolo.appintro.AppIntroFragment;
import com.peldemex.diskonan.activity.CategoryActivity;
import com.peldemex.diskonan.activity.IntroActivity;
import com.peldemex.diskonan.activity.LoginActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Test;
import org.robolectric.Robolectric;

import peldemex.diskonan.database.TinyDB;
import peldemex.my.pushnotification.ApplicationConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro's slides and Done; the Google log in that stores the account and opens the category picker. */
public class IntroLoginTest extends AppTestBase {

    @Test
    public void introShowsThreeSlidesAndDoneOpensLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(3, intro.getPager().getAdapter().getCount());
        String[] titles = {app().getString(R.string.intro1_title), app().getString(R.string.intro2_title),
                app().getString(R.string.intro3_title)};
        for (int i = 0; i < 3; i++) {
            AppIntroFragment slide = (AppIntroFragment) intro.getSlides().get(i);
            assertEquals(titles[i], slide.getArguments().getCharSequence("title").toString());
        }
        // Moves to the last slide (index 2) and idles 500 ms so the page change settles before
        // Done is pressed.
        intro.getPager().setCurrentItem(2);
        idleFor(500);
        intro.findViewById(R.id.done).performClick();
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleLogInStoresTheAccountAndOpensCategories() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(server.hasAccount(EMAIL));
        login.findViewById(R.id.btn_login).performClick();
        // The sign-in finishes off the main thread, so the test waits until an activity start is
        // queued. Peeking leaves that intent in place for nextStartedActivity below.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent next = nextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag means the login screen is not left in the back stack under the
        // categories.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(server.hasAccount(EMAIL));
        assertTrue(server.isLoggedIn(EMAIL));
        TinyDB tinyDB = tinyDB();
        // Only the "gcm-" prefix of the stored APP_ID is asserted; the rest is not pinned.
        assertTrue(tinyDB.getString(StaticVariable.APP_ID).startsWith("gcm-"));
        assertTrue(tinyDB.getBoolean(StaticVariable.ISLOGIN));
        assertEquals(NAME, tinyDB.getString(StaticVariable.MY_NAME));
        assertEquals("https://photos.example/pengguna.png", tinyDB.getString(StaticVariable.MY_PHOTO));
        assertEquals(EMAIL, tinyDB.getString(ApplicationConstants.EMAIL_USER));
    }
}
