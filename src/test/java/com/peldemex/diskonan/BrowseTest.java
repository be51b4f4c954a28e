/*
 * Drives the browse screen and the product list under Robolectric against ShopServer. Each test
 * plants state first, either with logIn() and follow() or by writing TinyDB directly. It then
 * builds the activity, advances the main looper past its delayed start, and polls adapter counts
 * with waitUntil while replies arrive. The expected figures are what the server holds: three
 * children for parent 1, child 11 first, and product pages of ten sorted by discount.
 */
package com.peldemex.diskonan;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldemex.diskonan.activity.BrowseCategoryActivity;
import com.peldemex.diskonan.activity.ProductListActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import model.apique.diskonan.category.Category;
import model.apique.diskonan.childcategories.ChildCategory;
import model.apique.diskonan.childcategories.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the child categories of each parent category, and a child category's products. */
public class BrowseTest extends AppTestBase {

    /** Opens the browse screen and lets its first tab load (after 1 s). */
    private static ViewPager browse() {
        // setup() drives the activity through create, start and resume.
        BrowseCategoryActivity activity = Robolectric.buildActivity(BrowseCategoryActivity.class).setup().get();
        // Moves the looper clock a full second so the delayed first-tab load begins.
        idleFor(1000);
        return activity.findViewById(R.id.viewpager);
    }

    private static ListView firstTabList(ViewPager pager) {
        // The list is taken from the view of the first page's fragment.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.list_products);
    }

    @Test
    public void firstTabListsChildCategoriesAndARowOpensItsProducts() throws Exception {
        logIn();
        follow("1", "2", "3");
        ViewPager pager = browse();
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Fashion", pager.getAdapter().getPageTitle(0));
        ListView list = firstTabList(pager);
        // The count is polled because the reply arrives from a background thread.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Sepatu", ((Item) list.getAdapter().getItem(0)).getName());
        assertEquals("Pakaian", ((Item) list.getAdapter().getItem(2)).getName());
        // Child lists are cached in TinyDB under the key prefix plus the parent id, here "1".
        assertEquals(3, tinyDB().getObject(StaticVariable.URL_LIST_CATEGORIES + 1, ChildCategory.class).getData().getItems().size());

        // A row built with no convert view is clicked directly, which runs the row's own click
        // handler.
        list.getAdapter().getView(0, null, list).performClick();
        // The chosen child is stored before ProductListActivity is started, and that activity
        // reads it back.
        assertEquals("11", tinyDB().getObject(StaticVariable.CATEGORY_SELECTED, Item.class).getId());
        assertEquals(ProductListActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoadStopsTheSpinnerAndAPullLoadsTheTabAgain() throws Exception {
        // Called with no ids, follow() stores the parent categories but writes no followed set.
        follow();
        ViewPager pager = browse();
        ListView list = firstTabList(pager);
        SwipeRefreshLayout swipe = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.swipeLayout);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertFalse(swipe.isRefreshing());
        assertTrue(swipe.isEnabled());

        // The pull as SwipeRefreshLayout hands it on, past its touch handling.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner is on right after onRefresh(), so the listener turns it on itself, and the
        // wait below shows the reload turns it off.
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void parentWithoutChildrenClearsTheCachedListAndSaysSo() {
        // Planted state: a single parent, id 99, for which the server returns no children, and a
        // cached child list under its key; loading must empty the list and show the no-data toast.
        tinyDB().putObject(StaticVariable.CATEGORIES, new Gson().fromJson(
                "{\"success\":true,\"data\":{\"items\":[{\"id\":\"99\",\"name\":\"Kosong\"}]}}", Category.class));
        tinyDB().putObject(StaticVariable.URL_LIST_CATEGORIES + 99, new Gson().fromJson(
                "{\"success\":true,\"data\":{\"items\":[{\"id\":\"991\",\"name\":\"Lama\"}]}}", ChildCategory.class));
        ListView list = firstTabList(browse());
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(app().getString(R.string.tidak_ada_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productListShowsTheCategoryByDiscountPageByPage() {
        // Planted as the selected child category, with id "11".
        tinyDB().putObject(StaticVariable.CATEGORY_SELECTED, new Gson().fromJson("{\"id\":\"11\",\"name\":\"Sepatu\"}", Item.class));
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        assertEquals("Sepatu", ((TextView) activity.findViewById(R.id.txt_appname)).getText().toString());
        ListView list = activity.findViewById(R.id.list_products);
        idleFor(1000);
        // The first page holds ten products.
        waitUntil(() -> products(list) == 10);

        // Scroll position 5 with 6 rows visible reaches 11, the total of 10 products plus the
        // footer row, which asks for the next page.
        shadowOf(list).getOnScrollListener().onScroll(list, 5, 6, 11);
        idleFor(1000);
        // The second page adds one product, giving 11.
        waitUntil(() -> products(list) == 11);
        // Starting at 100 lets the first discount pass; each later one must be no higher than the
        // one before, for example 30 then 25.
        int previous = 100;
        for (int i = 0; i < 11; i++) {
            model.apique.diskonan.product.Item item = (model.apique.diskonan.product.Item) list.getAdapter().getItem(i);
            assertEquals("11", item.getCategoryId());
            assertTrue(Integer.parseInt(item.getDiskon()) <= previous);
            previous = Integer.parseInt(item.getDiskon());
        }
        assertEquals("30", ((model.apique.diskonan.product.Item) list.getAdapter().getItem(0)).getDiskon());
    }

    @Test
    public void aFailedProductListPageWaitsForTheUsersNextScroll() throws Exception {
        tinyDB().putObject(StaticVariable.CATEGORY_SELECTED, new Gson().fromJson("{\"id\":\"11\",\"name\":\"Sepatu\"}", Item.class));
        // The helper below scrolls with setSelection, so touch mode is needed here.
        useTouchMode();
        ListView list = Robolectric.buildActivity(ProductListActivity.class).setup().get().findViewById(R.id.list_products);
        idleFor(1000);
        waitUntil(() -> products(list) == 10);
        failedPageWaitsForTheNextScroll(list, () -> products(list));
        // After the retry the second page has arrived: 10 plus 1.
        assertEquals(11, products(list));
    }

    private static int products(ListView list) {
        // The loading footer is counted by the adapter, so it is subtracted to get the products.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }
}
