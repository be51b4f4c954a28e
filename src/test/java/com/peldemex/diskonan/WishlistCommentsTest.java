/*
 * Checks the wishlist screen and the comments tab of a product page against the test server, with
 * every test signed in by the @Before. search calls the server's search endpoint directly and
 * parses the result with Gson. wishTwelve takes both pages of "sepatu" results and adds each one
 * to the wishlist. openComments stores the first search hit as the selected item, opens the
 * product and jumps the pager to its third tab. It keeps that ReviewFragment's view in the
 * comments field, which count and send then read and drive. Tests cover paging, failed pages,
 * count and order, blank and name-less comments, links holding a query, and a comment added before
 * the last page.
 */
package com.peldemex.diskonan;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldemex.diskonan.activity.DetailProductActivity;
import com.peldemex.diskonan.activity.WishlistActivity;
import com.peldemex.diskonan.fragment.ReviewFragment;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account's wishlist screen and the comments tab of a product. */
public class WishlistCommentsTest extends AppTestBase {
    /**
     * The first hits for "lari+pria+ringan" and "lari+wanita", whose comment counts the tests read
     * back from the server.
     */
    private static final String LINK1 = "https://toko-sepatu.example/produk/sepatu-lari-pria-ringan-1";
    private static final String LINK2 = "https://toko-sepatu.example/produk/sepatu-lari-wanita-2";
    /**
     * Root view of the comments fragment. openComments sets it, and count and send read it.
     */
    private View comments;

    @Before
    public void signIn() throws Exception {
        logIn();
    }

    private static ListAdapter rows(ListView list) {
        // The list's adapter is a header/footer wrapper; unwrapping counts only item rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static ArrayList<Item> search(String keyword, int page) throws Exception {
        // The keyword goes into the query unchanged, so callers pass it already form-encoded, e.g.
        // "lari+pria+ringan".
        String body = call("GET", "/searchproducts?page=" + page + "&keyword=" + keyword, null);
        return new Gson().fromJson(body, Product.class).getData().getItems();
    }

    /** The account wishes the 12 "sepatu" products, the last one on top. */
    private static ArrayList<Item> wishTwelve() throws Exception {
        ArrayList<Item> wished = search("sepatu", 1);
        wished.addAll(search("sepatu", 2));
        // Items are added in search order, so item 11 is added last. The wishlist shows it first,
        // as the test asserts.
        for (Item item : wished) {
            call("POST", "/addtowishlist", "product_link=" + URLEncoder.encode(item.getLink(), "UTF-8"));
        }
        return wished;
    }

    @Test
    public void wishlistListsTheServersItemsPageByPage() throws Exception {
        ArrayList<Item> wished = wishTwelve();
        // Not made visible: the list is not laid out, so only the test's scroll asks for page 2.
        WishlistActivity activity = Robolectric.buildActivity(WishlistActivity.class).create().start().postCreate(null).resume().get();
        ListView list = activity.findViewById(R.id.list_products);
        waitUntil(() -> rows(list).getCount() == 10);
        assertEquals(wished.get(11).getLink(), ((Item) rows(list).getItem(0)).getLink());

        // First visible row 5, 6 visible, 11 rows including the footer, so the last row is in view
        // and page 2 is requested. It brings the remaining 2 rows, with the first wished item at
        // the bottom.
        shadowOf(list).getOnScrollListener().onScroll(list, 5, 6, 11);
        waitUntil(() -> rows(list).getCount() == 12);
        assertEquals(wished.get(0).getLink(), ((Item) rows(list).getItem(11)).getLink());
    }

    @Test
    public void aFailedWishlistPageWaitsForTheUsersNextScroll() throws Exception {
        wishTwelve();
        useTouchMode();
        WishlistActivity activity = Robolectric.buildActivity(WishlistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_products);
        waitUntil(() -> rows(list).getCount() == 10);
        // The shared helper fails a page and checks that only the next scroll loads it; 12 rows
        // must follow.
        failedPageWaitsForTheNextScroll(list, () -> rows(list).getCount());
        assertEquals(12, rows(list).getCount());
    }

    /** Opens the product and its third tab, whose list loads 1 s after the page is selected. */
    private void openComments(String keywords) throws Exception {
        tinyDB().putObject(StaticVariable.SELECTED_ITEM, search(keywords, 1).get(0));
        useTouchMode();
        DetailProductActivity activity = Robolectric.buildActivity(DetailProductActivity.class).setup().get();
        // Without the smooth scroll, which Robolectric does not animate, the pager settles at once.
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // The 1 s idle covers the list's delayed load. The loop then keeps the view of the
        // ReviewFragment among the attached fragments.
        idleFor(1000);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReviewFragment) {
                comments = f.getView();
            }
        }
    }

    private String count() {
        return ((TextView) comments.findViewById(R.id.txt_jmlkomentar)).getText().toString();
    }

    private void send(String text) {
        ((TextView) comments.findViewById(R.id.edit_comment)).setText(text);
        comments.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void commentsListWithCountAndDatesAndANewOneGoesOnTop() throws Exception {
        // Comments are posted over HTTP before the page opens. The one posted later is listed
        // first.
        call("POST", "/addcomment", "product_link=" + LINK1 + "&comment=Nyaman+dipakai");
        call("POST", "/addcomment", "product_link=" + LINK1 + "&comment=Pengiriman+cepat");
        openComments("lari+pria+ringan");
        waitUntil(() -> count().equals("2 Komentar"));
        ListView list = comments.findViewById(R.id.list_comments);
        assertEquals(2, rows(list).getCount());
        View row = rows(list).getView(0, null, list);
        assertEquals("Pengiriman cepat", ((TextView) row.findViewById(R.id.txtComment)).getText().toString());
        // A comment made today shows the "Hari ini, " form of its date.
        assertTrue(((TextView) row.findViewById(R.id.txtDate)).getText().toString().startsWith("Hari ini, "));

        send("Ukurannya pas");
        waitUntil(() -> count().equals("3 Komentar"));
        View mine = rows(list).getView(0, null, list);
        assertEquals("Ukurannya pas", ((TextView) mine.findViewById(R.id.txtComment)).getText().toString());
        // The sender's name comes from the MY_NAME stored at login.
        assertEquals(NAME, ((TextView) mine.findViewById(R.id.txtName)).getText().toString());
        assertEquals(3, server.commentCount(LINK1));
    }

    @Test
    public void commentsOfAProductWhoseLinkHoldsAQuery() throws Exception {
        // The link is encoded so the query inside it reaches the server intact; the screen must
        // find comments under that same link.
        call("POST", "/addcomment", "product_link=" + URLEncoder.encode(search("headphone", 1).get(0).getLink(), "UTF-8") + "&comment=Bassnya+mantap");
        openComments("headphone");
        waitUntil(() -> count().equals("1 Komentar"));
    }

    @Test
    public void blankCommentIsNotSentAndEachNewCommentCountsOne() throws Exception {
        // Another product than the other test's: the stand-in keeps its comments for the whole class.
        openComments("lari+wanita");
        waitUntil(() -> count().equals("0 Komentar"));
        // Whitespace-only text is not sent. The button stays enabled, and both the shown count and
        // the server's count stay 0.
        send("   ");
        assertTrue(comments.findViewById(R.id.btn_submit).isEnabled());
        idleFor(100);
        assertEquals("0 Komentar", count());
        assertEquals(0, server.commentCount(LINK2));

        // A Google account without a display name leaves the stored name empty.
        tinyDB().putString(StaticVariable.MY_NAME, "");
        send("Bagus");
        // Waits for both the server count and the re-enabled button before sending again.
        waitUntil(() -> server.commentCount(LINK2) == 1 && comments.findViewById(R.id.btn_submit).isEnabled());
        assertEquals("1 Komentar", count());
        ListView list = comments.findViewById(R.id.list_comments);
        assertEquals("", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.txtName)).getText().toString());
        send("Sesuai gambar");
        waitUntil(() -> server.commentCount(LINK2) == 2 && comments.findViewById(R.id.btn_submit).isEnabled());
        // Each send raises the shown count by exactly one.
        assertEquals("the second new comment counts too", "2 Komentar", count());
    }

    /** Opens the comments of the product found, which has 12. */
    private ListView openTwelveComments(String keywords) throws Exception {
        String link = URLEncoder.encode(search(keywords, 1).get(0).getLink(), "UTF-8");
        // Twelve comments give the list a second page, after the first 10.
        for (int i = 1; i <= 12; i++) {
            call("POST", "/addcomment", "product_link=" + link + "&comment=Komentar+" + i);
        }
        openComments(keywords);
        return comments.findViewById(R.id.list_comments);
    }

    @Test
    public void aCommentBeforeTheLastPageMovesTheLastRowOnSoNoneRepeats() throws Exception {
        ListView list = openTwelveComments("kanvas");
        waitUntil(() -> count().equals("12 Komentar") && rows(list).getCount() == 10);
        send("Baru");
        waitUntil(() -> count().equals("13 Komentar"));
        // After the new comment the total is 13, but the first page still holds 10 rows. The next
        // page must skip the row pushed down past it.
        assertEquals(10, rows(list).getCount());

        int total = list.getAdapter().getCount();
        // Same bottom scroll as elsewhere: the last row is in view, so the next page is requested.
        shadowOf(list).getOnScrollListener().onScroll(list, total - 6, 6, total);
        waitUntil(() -> rows(list).getCount() > 10);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            shown.add(((model.apique.diskonan.comment.Item) rows(list).getItem(i)).getComment());
        }
        assertEquals(13, rows(list).getCount());
        // A set the same size as the row count shows no comment repeats.
        assertEquals(13, shown.size());
    }

    @Test
    public void aFailedCommentsPageWaitsForTheUsersNextScroll() throws Exception {
        ListView list = openTwelveComments("slip+on");
        waitUntil(() -> rows(list).getCount() == 10);
        // The shared helper fails the second page and checks that only the user's next scroll
        // fetches it again.
        failedPageWaitsForTheNextScroll(list, () -> rows(list).getCount());
        assertEquals(12, rows(list).getCount());
    }
}
