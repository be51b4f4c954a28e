/*
 * Drives HomeActivity against the test server as a logged-in user who follows categories 1, 2 and
 * 3. Tests build the activity with Robolectric and run the looper so its delayed loads finish.
 * They check the tabs, the featured paging, the tutorial overlay, search, the retry after a failed
 * page and a banner no app can open. They also check the drawer menu's rows, intents and badge
 * counts. Finally they check log out, which signs out on the server, clears the stored session,
 * badge and followed categories, and opens login on a cleared task.
 */
package com.peldemex.diskonan;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.peldemex.diskonan.activity.BrowseCategoryActivity;
import com.peldemex.diskonan.activity.CategoryActivity;
import com.peldemex.diskonan.activity.HomeActivity;
import com.peldemex.diskonan.activity.LoginActivity;
import com.peldemex.diskonan.activity.SearchActivity;
import com.peldemex.diskonan.activity.SettingActivity;
import com.peldemex.diskonan.activity.WishlistActivity;
import com.peldemex.diskonan.fragment.FeaturedFragment;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import peldemex.my.pushnotification.ApplicationConstants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's tabs, featured list, tutorial and search; its drawer menu; log out. */
public class HomeTest extends AppTestBase {

    @Before
    public void loggedInFollowingThree() throws Exception {
        logIn();
        follow("1", "2", "3");
    }

    /**
     * Class name of the next started activity; it throws NullPointerException when nothing was
     * started.
     */
    private static String started() {
        return nextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTabsFeaturedProductsTutorialAndSearch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Featured plus one tab for each followed category: 1 + 3 = 4.
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"Featured Product", "Fashion", "Elektronik", "Rumah Tangga"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }

        idleFor(1000);
        FeaturedFragment featured = (FeaturedFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ListView list = featured.getView().findViewById(R.id.list_products);
        // The first page fills 10 rows. The scroll then reports the first visible row as 2 with 10
        // visible out of 12, so 2 + 10 reaches the last item and the next page is requested. That
        // page adds 4 rows, giving 14.
        waitUntil(() -> products(list) == 10);
        shadowOf(list).getOnScrollListener().onScroll(list, 2, 10, 12);
        waitUntil(() -> products(list) == 14);

        View tutorial = home.findViewById(R.id.layout_tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        home.findViewById(R.id.btn_close_tutorial).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        // Closing the tutorial stores ISOPENED, which is why a newly built HomeActivity starts
        // with the tutorial hidden.
        assertTrue(tinyDB().getBoolean(StaticVariable.ISOPENED));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.layout_tutorial).getVisibility());

        home.findViewById(R.id.ic_search).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_search).getVisibility());
        EditText search = home.findViewById(R.id.edit_search);
        search.setText("sepatu");
        // The search action stores the keyword under KEYWORD_SEARCH before SearchActivity starts.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("sepatu", tinyDB().getString(StaticVariable.KEYWORD_SEARCH));
        assertEquals(SearchActivity.class.getName(), started());
    }

    private static ListView tabList(HomeActivity home, int tab) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Jumps straight to the tab without a smooth scroll, so no scroll events fire on their
        // own.
        pager.setCurrentItem(tab, false);
        // A swipe ends with the pager at rest, which loads the page's list a second later.
        home.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        idleFor(1000);
        // Returns the list inside the tab's fragment once the one-second delayed load has run.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.list_products);
    }

    @Test
    public void aFailedPageOfFeaturedOrOfACategoryWaitsForTheUsersNextScroll() throws Exception {
        useTouchMode();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView featured = tabList(home, 0);
        waitUntil(() -> products(featured) == 10);
        failedPageWaitsForTheNextScroll(featured, () -> products(featured));
        // After the failed page is retried on the next scroll, the featured list holds the first
        // 10 rows plus the 4 of the second page.
        assertEquals(14, products(featured));

        ListView fashion = tabList(home, 1);
        waitUntil(() -> products(fashion) == 10);
        failedPageWaitsForTheNextScroll(fashion, () -> products(fashion));
    }

    @Test
    public void aBannerThatNoAppOpensIsIgnored() {
        // checkActivities(true) makes startActivity throw for an intent no activity handles. The
        // app must therefore catch the failure from the banner click and record no started
        // activity.
        shadowOf(app()).checkActivities(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SliderLayout slider = tabList(home, 0).findViewById(R.id.slider);
        waitUntil(() -> slider.getCurrentSlider() != null);
        slider.getCurrentSlider().getView().performClick();
        assertNull(nextStartedActivity());
    }

    /**
     * These lists carry header or footer views, so ListView wraps their adapter. Counting the
     * wrapped adapter gives product rows only, and the cast fails on a list without such views.
     */
    private static int products(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void drawerMenuShowsTheAccountAndOpensEachEntry() {
        // The count is stored before setup, so the menu built at create time shows 3 in both the
        // notification row and the badge.
        tinyDB().putInt(StaticVariable.BADGE_COUNT, 3);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView notification = home.findViewById(R.id.txt_notification);
        TextView badge = badge(home);
        assertEquals("PENGGUNA DISKONAN", ((TextView) home.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("3 " + app().getString(R.string.pemberitahuan_prefix), notification.getText().toString());
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        ListView menu = home.findViewById(R.id.list_menu);
        // Nine rows, with 0 and 4 not clickable. Rows 1, 2, 3 and 5 open screens, 6 shares the
        // app, 7 writes mail and 8 logs out.
        assertEquals(9, menu.getAdapter().getCount());
        assertFalse(menu.getAdapter().isEnabled(0));
        assertFalse(menu.getAdapter().isEnabled(4));
        int[] rows = {1, 2, 3, 5};
        Class<?>[] screens = {WishlistActivity.class, CategoryActivity.class, BrowseCategoryActivity.class,
                SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            shadowOf(menu).performItemClick(rows[i]);
            assertEquals(screens[i].getName(), started());
        }

        shadowOf(menu).performItemClick(6);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text carries the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.peldemex.diskonan"));

        // A mail app with a mailto SENDTO filter is registered so the mail intent resolves; the
        // row must then address exactly one recipient.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.addActivityIfNotPresent(mailApp);
        packageManager.addIntentFilterForActivity(mailApp, mailto);
        shadowOf(menu).performItemClick(7);
        Intent mail = nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"info@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Back on Home the menu is rebuilt from the stored count.
        tinyDB().putInt(StaticVariable.BADGE_COUNT, 0);
        controller.pause().resume();
        // A count of 0 shows the no-messages text and hides the badge.
        assertEquals(app().getString(R.string.tidak_ada_pesan), notification.getText().toString());
        assertEquals(View.GONE, badge.getVisibility());
        // The badge shows the stored count, not the sum of the counts of earlier resumes.
        tinyDB().putInt(StaticVariable.BADGE_COUNT, 3);
        controller.pause().resume();
        assertEquals("3 " + app().getString(R.string.pemberitahuan_prefix), notification.getText().toString());
        assertEquals("3", badge.getText().toString());
    }

    /** The badge the app puts beside the menu button (in a frame holding both). */
    private static TextView badge(HomeActivity home) {
        ViewGroup frame = (ViewGroup) home.findViewById(R.id.ic_menu).getParent();
        // Index 1 is the badge because the menu button is the frame's other child.
        return (TextView) frame.getChildAt(1);
    }

    @Test
    public void logOutSignsOutOnTheServerClearsTheStoreAndOpensLogin() {
        // The host's launcher, so that the launcher badge can be set.
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        // A launcher with a HOME filter and a receiver for BADGE_COUNT_UPDATE are registered, so
        // resetting the launcher badge on log out has a target package.
        ComponentName launcher = new ComponentName("org.example.launcher", "org.example.launcher.Home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addActivityIfNotPresent(launcher);
        packageManager.addIntentFilterForActivity(launcher, home);
        ComponentName badgeReceiver = new ComponentName("org.example.launcher", "org.example.launcher.BadgeReceiver");
        packageManager.addReceiverIfNotPresent(badgeReceiver);
        packageManager.addIntentFilterForReceiver(badgeReceiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        tinyDB().putInt(StaticVariable.BADGE_COUNT, 2);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Row 8 logs out. The wait covers the server call, since login starts only after it.
        shadowOf((ListView) activity.findViewById(R.id.list_menu)).performItemClick(8);
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);

        assertFalse(server.isLoggedIn(EMAIL));
        Intent login = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking ignores any other flags, and both NEW_TASK and CLEAR_TASK must be present.
        assertEquals(flags, login.getFlags() & flags);
        assertFalse(tinyDB().getBoolean(StaticVariable.ISLOGIN));
        assertNull(tinyDB().getString(ApplicationConstants.EMAIL_USER));
        assertNull(tinyDB().getString(StaticVariable.FOLOWEDCATEGORY));
        assertEquals(0, tinyDB().getInt(StaticVariable.BADGE_COUNT));
        // The first broadcast targets the registered launcher's package. It carries badge_count 0,
        // and the -1 default would reveal a missing extra.
        Intent badge = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("org.example.launcher", badge.getPackage());
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }
}
