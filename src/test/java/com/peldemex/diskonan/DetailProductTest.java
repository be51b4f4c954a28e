/*
 * Exercises the product detail screen end to end against the test server, signing in before each
 * test. Helpers fetch a product through the search service, store it as the selected item and
 * build DetailProductActivity. They then take the DeskripsiFragment's view as page, so assertions
 * can reach its rows and buttons. The tests cover prices, related rows and tabs, the buy, share
 * and related-row intents, and the full-screen image zoomed by a synthesized pinch. They also
 * cover wishlist add and remove, a detail reply that arrives after the screen is destroyed, and
 * the rating prompt. The last tests cover compare pins, which CompareHelper keeps and shows in
 * notification 9002.
 */
package com.peldemex.diskonan;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldemex.diskonan.activity.CompareActivity;
import com.peldemex.diskonan.activity.DetailImageActivity;
import com.peldemex.diskonan.activity.DetailProductActivity;
import com.peldemex.diskonan.fragment.DeskripsiFragment;
import com.peldemex.diskonan.helper.CompareHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import model.apique.diskonan.product.Data;
import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product detail screen, its full image, wishlist button and compare pins. */
public class DetailProductTest extends AppTestBase {
    /**
     * The product link that the buy intent and the share text must carry for the "lari pria
     * ringan" product.
     */
    private static final String LINK1 = "https://toko-sepatu.example/produk/sepatu-lari-pria-ringan-1";
    /**
     * Each call to open replaces activity and page, so after a second open both refer to the
     * newest screen.
     */
    private DetailProductActivity activity;
    private View page;

    @Before
    public void signIn() throws Exception {
        logIn();
    }

    /** A product as the product lists hold it, found through the search service. */
    private static Item product(String keywords) throws Exception {
        // Spaces become '+' in the query string. Only the first search hit is used, so the
        // keywords must put the intended product first; an empty result list throws
        // IndexOutOfBoundsException.
        String body = call("GET", "/searchproducts?page=1&keyword=" + keywords.replace(' ', '+'), null);
        return new Gson().fromJson(body, Product.class).getData().getItems().get(0);
    }

    /** Opens the detail screen for the product as a list row tap does; the description tab loads after 1 s. */
    private void open(Item item) {
        // The item is stored before the activity is built, so the screen created by setup finds it
        // as the selected item.
        tinyDB().putObject(StaticVariable.SELECTED_ITEM, item);
        activity = Robolectric.buildActivity(DetailProductActivity.class).setup().get();
        // page is set from whichever DeskripsiFragment the fragment manager holds. If none is
        // attached, page keeps its value from an earlier open, or stays null on the first one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeskripsiFragment) {
                page = f.getView();
            }
        }
        // Running the looper for 1000 ms lets the delayed description tab load. Waiting for the
        // first related row then makes every test start with that tab filled.
        idleFor(1000);
        waitUntil(() -> page.findViewById(R.id.layout_featured1).getVisibility() == View.VISIBLE);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return app().getString(id);
    }

    @Test
    public void detailShowsTheProductRelatedOnesAndItsActions() throws Exception {
        open(product("lari pria ringan"));
        // The expected prices are formatted with the same StaticVariable.priceWithoutDecimal and
        // "Rp. " prefix as the screen, so the check follows that formatting rather than a fixed
        // string.
        assertEquals("Rp. " + StaticVariable.priceWithoutDecimal(350000d), ((TextView) activity.findViewById(R.id.txt_newPrice)).getText().toString());
        TextView oldPrice = activity.findViewById(R.id.txt_oldPrice);
        assertEquals("Rp. " + StaticVariable.priceWithoutDecimal(500000d), oldPrice.getText().toString());
        // The old price must carry the strike-through paint flag, not just show the number.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Sepatu Lari Pria Ringan", text(page, R.id.txt_productName));
        // 30% matches the two prices above: 1 − 350000 / 500000 = 0.3.
        assertEquals("30%", text(page, R.id.txt_diskon));
        assertEquals("Tersedia di Toko Sepatu", text(page, R.id.txt_storeName));
        // This product has enough related items to fill all five rows.
        for (int id : new int[]{R.id.layout_featured1, R.id.layout_featured2, R.id.layout_featured3, R.id.layout_featured4, R.id.layout_featured5}) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(string(R.string.description), pager.getAdapter().getPageTitle(0));
        assertEquals(string(R.string.produk_lainnya), pager.getAdapter().getPageTitle(1));
        assertEquals(string(R.string.komentar), pager.getAdapter().getPageTitle(2));

        // nextStartedActivity hands out started intents in order, so each click is checked right
        // after it. Buy must open the product link with ACTION_VIEW.
        activity.findViewById(R.id.btn_beli).performClick();
        Intent buy = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(LINK1, buy.getDataString());

        page.findViewById(R.id.btn_share).performClick();
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; it is that inner intent's text
        // that must contain the link.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(LINK1));

        // Tapping a related row stores that row's item as the selected one, starts a fresh detail
        // screen and finishes this one.
        page.findViewById(R.id.layout_featured2).performClick();
        assertEquals(DetailProductActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("Sepatu Lari Wanita", tinyDB().getObject(StaticVariable.SELECTED_ITEM, Item.class).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undiscountedProductHidesOldPriceAndShowsOnlyItsRelatedCount() throws Exception {
        open(product("speaker portabel"));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_oldPrice).getVisibility());
        // The related list may hold the speaker itself in the first row or the second. The row
        // whose name is "Speaker Portabel" decides which old-price view is checked; otherwise row
        // 2's is used.
        int row = text(page, R.id.txt_featuredName1).equals("Speaker Portabel") ? R.id.txt_featuredOldprice1 : R.id.txt_featuredOldprice2;
        assertEquals("the related row of an undiscounted product hides its old price", View.GONE, page.findViewById(row).getVisibility());
        // This product has only two related rows, so rows 3 to 5 must be GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_featured2).getVisibility());
        for (int id : new int[]{R.id.layout_featured3, R.id.layout_featured4, R.id.layout_featured5}) {
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
    }

    @Test
    public void productImageOpensFullScreenAndZooms() throws Exception {
        Item item = product("lari pria ringan");
        open(item);
        page.findViewById(R.id.img_product).performClick();
        // The click stores the image path under IMAGE_SELECTED before starting
        // DetailImageActivity. The test builds that activity with the very intent that was
        // started.
        assertEquals(item.getImagePath(), tinyDB().getString(StaticVariable.IMAGE_SELECTED));
        Intent next = nextStartedActivity();
        assertEquals(DetailImageActivity.class.getName(), next.getComponent().getClassName());

        DetailImageActivity image = Robolectric.buildActivity(DetailImageActivity.class, next).setup().get();
        // Picasso hands decoded images on in batches after 200 ms on its own thread: let that time pass.
        waitUntil(() -> {
            idleFor(100);
            return image.findViewById(R.id.progress_bar).getVisibility() == View.GONE;
        });
        android.widget.ImageView view = image.findViewById(R.id.img_product);
        // The view must hold the decoded bitmap, recognised by its 200 px width.
        assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // The pinch must raise MSCALE_X of the image matrix above its value before the gesture.
        float before = scale(view.getImageMatrix());
        pinch(view);
        assertTrue(scale(view.getImageMatrix()) > before);
    }

    /**
     * Copies the 3x3 matrix into nine floats and returns the horizontal scale entry.
     */
    private static float scale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart across the middle of the view. */
    private static void pinch(View view) {
        // The first finger goes down at the centre. The second then joins with the two fingers 20
        // px either side. Five moves 10 ms apart spread each finger another 20 px, ending 120 px
        // from the centre, 240 px apart.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, cx, cy, 0, 0, 1));
        // Pointer index 1 is packed into the action's upper bits by ACTION_POINTER_INDEX_SHIFT,
        // marking the second finger as the one going down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(t, pointerDown, cx - 20, cy, cx + 20, cy, 2));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(event(t + i * 10, MotionEvent.ACTION_MOVE, cx - 20 - i * 20, cy, cx + 20 + i * 20, cy, 2));
        }
    }

    /**
     * Builds a finger event with count pointers that have ids 0 and up, pressure 1 and size 1.
     * count must be 1 or 2, the number of coordinate pairs in xy.
     */
    private static MotionEvent event(long time, int action, float x0, float y0, float x1, float y1, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are equal. Meta state, button state, device id, edge flags,
        // source and flags are 0, and x and y precision are 1.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void wishlistButtonAddsThenRemovesOnTheServer() throws Exception {
        open(product("lari pria ringan"));
        TextView button = page.findViewById(R.id.btn_whishlist);
        assertEquals(string(R.string.tambahkan_ke_wishlist), button.getText().toString());
        button.performClick();
        // The label changes only after the server replies, hence the wait; the server's wishlist
        // then holds exactly this product's link.
        waitUntil(() -> button.getText().toString().equals(string(R.string.hapus_dari_wishlist)));
        assertEquals(Collections.singletonList(LINK1), server.wishlistLinks(EMAIL));

        button.performClick();
        waitUntil(() -> button.getText().toString().equals(string(R.string.tambahkan_ke_wishlist)));
        assertTrue(server.wishlistLinks(EMAIL).isEmpty());
    }

    @Test
    public void aProductWhoseLinkHoldsAQueryShowsItsWishAndIsRemoved() throws Exception {
        Item headphone = product("headphone");
        // The wish is added through the service before the screen opens. The remove label can then
        // only come from the screen's own lookup of existing wishes.
        call("POST", "/addtowishlist", "product_link=" + URLEncoder.encode(headphone.getLink(), "UTF-8"));
        open(headphone);
        TextView button = page.findViewById(R.id.btn_whishlist);
        waitUntil(() -> button.getText().toString().equals(string(R.string.hapus_dari_wishlist)));
        button.performClick();
        waitUntil(() -> button.getText().toString().equals(string(R.string.tambahkan_ke_wishlist)));
        assertFalse(server.wishlistLinks(EMAIL).contains(headphone.getLink()));
    }

    @Test
    public void leavingBeforeTheDetailArrivesShowsNothing() throws Exception {
        tinyDB().putObject(StaticVariable.SELECTED_ITEM, product("lari pria ringan"));
        // The real detail reply is fetched first, so the late server can return a valid body.
        byte[] detail = call("GET", "/detailproduct?product_link=" + URLEncoder.encode(LINK1, "UTF-8"), null).getBytes(StandardCharsets.UTF_8);
        // A server that answers the detail only once the screen is gone.
        try (ServerSocket late = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            late.setSoTimeout(3000);
            // diskonan.server points at the late server only while the activity runs through
            // setup, pause, stop and destroy. It is restored before the reply is written, so later
            // requests reach the main server again.
            System.setProperty("diskonan.server", "http://127.0.0.1:" + late.getLocalPort());
            Robolectric.buildActivity(DetailProductActivity.class).setup().pause().stop().destroy();
            System.setProperty("diskonan.server", server.baseUrl());
            try (Socket socket = late.accept()) {
                InputStream in = socket.getInputStream();
                // Reads the request until the blank line that ends its headers: a '\r' straight
                // after a '\n', or the end of the stream.
                for (int last = 0, c; (c = in.read()) >= 0 && !(last == '\n' && c == '\r'); last = c) {
                }
                OutputStream out = socket.getOutputStream();
                // Content-Length is the byte length of the UTF-8 body, so the client reads exactly
                // the detail JSON.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + detail.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(detail);
            } catch (IOException e) {
                // The app hung up, or never called.
            }
        }
        // About a second of looper time lets a late reply be handled; the test passes if nothing
        // throws meanwhile.
        for (int i = 0; i < 10; i++) {
            idleFor(100);
            Thread.sleep(30);
        }
    }

    @Test
    public void secondWishlistItemAsksForARatingThatOpensTheStore() throws Exception {
        // One item already sits in the stored wishlist, so the click below adds a second one, the
        // case in which the rating prompt appears.
        Data wished = new Data();
        wished.setItems(new ArrayList<>(Collections.singletonList(product("lari wanita"))));
        tinyDB().putObject(StaticVariable.WISHLIST, wished);
        // Another product than the add/remove test's: the stand-in keeps its wishlists for the whole class.
        open(product("kulit formal"));
        page.findViewById(R.id.btn_whishlist).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.pesan_beri_penilaian), text(reminder.getWindow().getDecorView(), android.R.id.message));
        // The positive button must open a VIEW intent to a store page ending in the app's package
        // id.
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.peldemex.diskonan"));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void comparePinsTwoProductsInANotificationAndClearEmptiesIt() throws Exception {
        open(product("lari pria ringan"));
        page.findViewById(R.id.btn_compare).performClick();
        open(product("lari wanita"));
        page.findViewById(R.id.btn_compare).performClick();

        // With two pins, the title counts the items and the big text lists each name prefixed with
        // '#', one per line. The ongoing flag keeps the notification pinned.
        Notification pinned = notifications().getNotification(9002);
        assertEquals("2 item disematkan", pinned.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("#Sepatu Lari Pria Ringan\n#Sepatu Lari Wanita", pinned.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue((pinned.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // CompareActivity lists the pins in the order they were added. Clear must empty the list,
        // cancel notification 9002 and remove the items CompareHelper stores.
        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class).setup().get();
        ListView list = compare.findViewById(R.id.list_products);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sepatu Lari Wanita", ((Item) list.getAdapter().getItem(1)).getName());
        compare.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertNull(notifications().getNotification(9002));
        assertTrue(new CompareHelper(app()).getItems().isEmpty());
    }

    @Test
    public void compareKeepsTwoSkipsTheSameItemAndCanUseAToast() throws Exception {
        CompareHelper helper = new CompareHelper(app());
        Item first = product("lari pria ringan");
        // With PREVENT_COMPARE_ON_NOTIF set, adding a pin shows a toast and posts no notification.
        tinyDB().putBoolean(StaticVariable.PREVENT_COMPARE_ON_NOTIF, true);
        helper.addProduct(first);
        assertEquals(string(R.string.produk_disematkan), ShadowToast.getTextOfLatestToast());
        assertNull(notifications().getNotification(9002));

        tinyDB().putBoolean(StaticVariable.PREVENT_COMPARE_ON_NOTIF, false);
        // Adding the same item again keeps a single entry. Even with notifications allowed, no
        // notification is posted while only one item is pinned.
        helper.addProduct(first);
        assertEquals(1, helper.getItems().size());
        assertNull(notifications().getNotification(9002));

        helper.addProduct(product("lari wanita"));
        assertEquals("2 item disematkan", notifications().getNotification(9002).extras.getString(Notification.EXTRA_TITLE));
        // A third add is refused with the maximum toast, and the pins stay at two.
        helper.addProduct(product("sneakers putih"));
        assertEquals(string(R.string.maksimal_sematkan), ShadowToast.getTextOfLatestToast());
        assertEquals(2, helper.getItems().size());
    }
}
