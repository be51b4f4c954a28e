/*
 * Exercises the search screen. It covers results for a stored keyword, paging by scroll, a new
 * keyword, and the filter dialog's category, sub-category, price-range and store pickers.
 * openSearch follows categories, stores the keyword "sepatu" and creates the activity without
 * making it visible. It then waits for "12 hasil" and the cached store list; the activity and list
 * fields it sets are used by every helper. scrollToBottom fakes a touch scroll through the
 * shadow's scroll listener. products unwraps the adapter so its counts exclude the footer, while
 * footer reads the wrapping adapter's last row.
 */
package com.peldemex.diskonan;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldemex.diskonan.activity.SearchActivity;
import com.peldemex.diskonan.fragment.FilterSearchFragment;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import model.apique.diskonan.product.Item;
import model.apique.diskonan.stores.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search by keyword, its pages, and the filter dialog. */
public class SearchTest extends AppTestBase {
    private SearchActivity activity;
    private ListView list;

    @Before
    public void openSearch() throws Exception {
        follow();
        tinyDB().putString(StaticVariable.KEYWORD_SEARCH, "sepatu");
        // Not made visible: the list is not laid out, so only the test's scrolls ask for more pages.
        activity = Robolectric.buildActivity(SearchActivity.class).create().start().postCreate(null).resume().get();
        list = activity.findViewById(R.id.list_products);
        // Waits on both the result count and the cached URL_GETSTORES data, because the filter
        // tests need the store list loaded.
        waitUntil(() -> hasil().equals("12 hasil") && tinyDB().getObject(StaticVariable.URL_GETSTORES, Data.class) != null);
    }

    private String hasil() {
        return ((TextView) activity.findViewById(R.id.txt_hasil)).getText().toString();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.txt_category_position)).getText().toString();
    }

    private ListAdapter products() {
        // The list wraps its adapter in a HeaderViewListAdapter for the footer; unwrapping gives
        // product rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View footer() {
        // The footer is the last position of the wrapping adapter, and getView builds it so its
        // visibility can be read.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** A finger's scroll: the list starts moving, then shows its last rows. */
    private void scrollToBottom() {
        int total = list.getAdapter().getCount();
        // Touch-scroll state first, then a scroll whose last visible row is the last item: the
        // first visible row is total-6, with 6 visible out of total. With 10 products plus the
        // footer, total is 11, giving onScroll(5, 6, 11).
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        shadowOf(list).getOnScrollListener().onScroll(list, total - 6, 6, total);
    }

    private FilterSearchFragment openFilter() {
        activity.findViewById(R.id.btn_filter).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_search_dialog") != null);
        return (FilterSearchFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_search_dialog");
    }

    private Spinner spinner(FilterSearchFragment filter, int id) {
        return filter.getDialog().findViewById(id);
    }

    @Test
    public void keywordResultsPageOnScrollAndANewKeywordReRuns() {
        // The first page holds 10 of the 12 results; one scroll brings the other 2.
        assertEquals(10, products().getCount());
        scrollToBottom();
        waitUntil(() -> products().getCount() == 12);

        ((TextView) activity.findViewById(R.id.edit_search)).setText("laptop");
        activity.findViewById(R.id.btn_search).performClick();
        // The new keyword replaces the list: 4 results and 4 rows.
        waitUntil(() -> hasil().equals("4 hasil"));
        assertEquals(4, products().getCount());
    }

    @Test
    public void filterByCategoryAndSubCategory() {
        FilterSearchFragment filter = openFilter();
        spinner(filter, R.id.spinner_kategori).setSelection(1);
        Spinner sub = spinner(filter, R.id.spinner_subkategori);
        // Sub-categories load after the category is chosen, so the test waits for all 4. The idle
        // lets the selection listener run before submit.
        waitUntil(() -> sub.getAdapter().getCount() == 4);
        sub.setSelection(1);
        idleFor(100);
        filter.getDialog().findViewById(R.id.btn_submit).performClick();

        waitUntil(() -> hasil().equals("11 hasil"));
        // The label shows "parent > child", and every row has category id 11.
        assertEquals("Fashion > Sepatu", label());
        for (int i = 0; i < products().getCount(); i++) {
            assertEquals("11", ((Item) products().getItem(i)).getCategoryId());
        }
    }

    /** Opens the store picker, unticks the stores at these positions (all start ticked) and closes it. */
    private void untickStores(FilterSearchFragment filter, int... positions) {
        spinner(filter, R.id.spinner_toko).performClick();
        AlertDialog stores = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView storeList = stores.getListView();
        // populateItems makes the shadow list create its rows so that item clicks toggle the
        // ticks.
        shadowOf(storeList).populateItems();
        for (int i : positions) {
            storeList.performItemClick(null, i, 0);
        }
        stores.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    @Test
    public void filterByPriceRangeAndStoresCountsTheFilters() {
        FilterSearchFragment filter = openFilter();
        spinner(filter, R.id.spinner_rangeharga).setSelection(1);
        // Unticking positions 1 to 4 leaves only store 0. Together with the price range that makes
        // two active filters, shown as "2 Filter".
        untickStores(filter, 1, 2, 3, 4);
        filter.getDialog().findViewById(R.id.btn_submit).performClick();

        waitUntil(() -> hasil().equals("4 hasil"));
        assertEquals("2 Filter", label());
    }

    private void submit(FilterSearchFragment filter) {
        filter.getDialog().findViewById(R.id.btn_submit).performClick();
        // Waits until the dialog fragment is gone so the next openFilter finds a fresh one.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_search_dialog") == null);
    }

    @Test
    public void reopenedFilterShowsTheStoresStillChosen() {
        FilterSearchFragment filter = openFilter();
        // Leaves only position 1 ticked; the reopened spinner shows that store's name as its
        // selected item.
        untickStores(filter, 0, 2, 3, 4);
        submit(filter);

        filter = openFilter();
        assertEquals("Toko Elektro", spinner(filter, R.id.spinner_toko).getSelectedItem());
    }

    @Test
    public void backToAllCategoriesDropsTheSubCategoryAndAChoiceFetchesAgain() {
        FilterSearchFragment filter = openFilter();
        Spinner kategori = spinner(filter, R.id.spinner_kategori);
        kategori.setSelection(1);
        Spinner sub = spinner(filter, R.id.spinner_subkategori);
        waitUntil(() -> sub.getAdapter().getCount() == 4);
        sub.setSelection(1);
        idleFor(100);
        // Going back to index 0 drops the chosen sub-category, so the label falls back to "Semua
        // kategori". Choosing category 1 again after reopening must fetch its four sub-categories
        // anew.
        kategori.setSelection(0);
        idleFor(100);
        submit(filter);
        assertEquals("Semua kategori", label());

        filter = openFilter();
        spinner(filter, R.id.spinner_kategori).setSelection(1);
        Spinner again = spinner(filter, R.id.spinner_subkategori);
        waitUntil(() -> again.getAdapter().getCount() == 4);
    }

    @Test
    public void morePagesOnlyWhileFewerShownAndAFailedPageReArms() {
        // The first scroll shows the footer while page 2 loads. Once all 12 are shown, another
        // scroll leaves the footer hidden because no pages remain.
        scrollToBottom();
        assertEquals(View.VISIBLE, footer().getVisibility());
        waitUntil(() -> products().getCount() == 12);
        scrollToBottom();
        assertNotEquals(View.VISIBLE, footer().getVisibility());

        ((TextView) activity.findViewById(R.id.edit_search)).setText("sepatu");
        activity.findViewById(R.id.btn_search).performClick();
        waitUntil(() -> products().getCount() == 10);
        // Points requests at local port 1 so page 2 fails. The finally restores the server URL so
        // the retry and later tests reach it. After the failure the footer is GONE, and the next
        // scroll fetches page 2, giving 12.
        System.setProperty("diskonan.server", "http://127.0.0.1:1");
        try {
            scrollToBottom();
        } finally {
            System.setProperty("diskonan.server", server.baseUrl());
        }
        waitUntil(() -> footer().getVisibility() == View.GONE);
        scrollToBottom();
        waitUntil(() -> footer().getVisibility() == View.GONE);
        assertEquals("the retry after a failed page 2 brings page 2", 12, products().getCount());
    }

    @Test
    public void onTheLaidOutListAFailedPageWaitsForTheUsersNextScroll() throws Exception {
        // Unlike openSearch, this builds a visible, laid-out activity in touch mode.
        // failedPageWaitsForTheNextScroll then drives the failing page on that list.
        useTouchMode();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        list = activity.findViewById(R.id.list_products);
        waitUntil(() -> products().getCount() == 10);
        failedPageWaitsForTheNextScroll(list, () -> products().getCount());
        assertEquals(12, products().getCount());
    }
}
