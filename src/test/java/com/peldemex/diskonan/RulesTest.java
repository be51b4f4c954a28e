/*
 * Checks three shared helpers on their own. These are the two formats of
 * StaticVariable.convertDate, the MultiSpinner's summary label and callback, and the ImageLoader's
 * placeholder, download, failure and cache clearing. Each test builds only what it needs: a bare
 * AppCompatActivity for the spinner, and the application context for the loader.
 */
package com.peldemex.diskonan;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import peldemex.my.component.MultiSpinner;
import peldemex.my.component.cachemanagement.FinishLoadImage;
import peldemex.my.component.cachemanagement.ImageLoader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the screens rest on: dates (DateHelper), the stores' MultiSpinner and the ImageLoader caches. */
public class RulesTest extends AppTestBase {

    @Test
    public void todayShowsOnlyTheTimeAndOtherDaysTheFullDate() {
        // Builds today's date in the same yyyy-MM-dd form as the input so the "today" branch is
        // taken. There 21:05 shows as 09:05 PM, with no date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(app().getString(R.string.hari_ini) + ", 09:05 PM", StaticVariable.convertDate(app(), today + " 21:05:00"));
        String[] days = app().getResources().getStringArray(R.array.dayArray);
        String[] months = app().getResources().getStringArray(R.array.monthArray);
        // 2024-05-20 is a Monday and gives days[1] and months[4], so both arrays are indexed from
        // zero, starting at Sunday and January. Note the two spaces before the time.
        assertEquals(days[1] + ", 20 " + months[4] + " 2024  09:15 AM", StaticVariable.convertDate(app(), "2024-05-20 09:15:00"));
    }

    @Test
    public void multiSpinnerStartsWithAllAndReportsTheTickedItemsInOrder() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MultiSpinner spinner = new MultiSpinner(activity);
        // A one-element array lets the lambda store the reported selection. The clone keeps a
        // snapshot that later changes to the spinner's array cannot alter.
        boolean[][] reported = new boolean[1][];
        spinner.setItems(Arrays.asList("Toko A", "Toko B", "Toko C"), "Semua toko", selected -> reported[0] = selected.clone());
        // Before any change, the spinner shows the all-items label.
        assertEquals("Semua toko", spinner.getAdapter().getItem(0));

        spinner.performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking position 1 unticks "Toko B", since all start ticked. The label then joins A and
        // C with ", ", and the callback gets {true, false, true}.
        dialog.getListView().performItemClick(null, 1, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Toko A, Toko C", spinner.getAdapter().getItem(0));
        assertArrayEquals(new boolean[]{true, false, true}, reported[0]);
    }

    @Test
    public void imageLoaderShowsPlaceholderThenImageAndFetchesAgainAfterClearCache() {
        ImageLoader loader = new ImageLoader(app());
        File images = new File(app().getCacheDir(), "images");
        // An array so the anonymous callback can write to it. OnStartLoadImage resets it to -1
        // (loading), and any value >= 0 means the load has ended.
        int[] size = {-1};
        FinishLoadImage finish = new FinishLoadImage() {
            @Override
            public void OnStartLoadImage() {
                size[0] = -1;
            }

            @Override
            public void OnFinishLoadImage(int loaded) {
                size[0] = loaded;
            }
        };
        ImageView view = new ImageView(app());
        String url = server.baseUrl() + "/images/aturan.png";
        loader.DisplayImage(url, view, finish);
        // The placeholder is set synchronously, before the download completes.
        assertEquals(R.drawable.no_image, shadowOf(view.getDrawable()).getCreatedFromResId());
        waitUntil(() -> size[0] >= 0);
        assertTrue(size[0] > 0);
        // The served image is 200 px wide.
        assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        ImageView missing = new ImageView(app());
        loader.DisplayImage(server.baseUrl() + "/tidak-ada.png", missing, finish);
        waitUntil(() -> size[0] >= 0);
        // A failed download reports 0 and keeps the placeholder.
        assertEquals(0, size[0]);
        assertEquals(R.drawable.no_image, shadowOf(missing.getDrawable()).getCreatedFromResId());

        loader.clearCache();
        // clearCache empties the images directory. Redisplaying the same URL then shows the
        // placeholder again and writes exactly one file, so the in-memory copy is gone as well.
        assertEquals(0, images.listFiles().length);
        loader.DisplayImage(url, view, finish);
        assertEquals(R.drawable.no_image, shadowOf(view.getDrawable()).getCreatedFromResId());
        waitUntil(() -> size[0] >= 0);
        assertEquals(1, images.listFiles().length);
    }
}
