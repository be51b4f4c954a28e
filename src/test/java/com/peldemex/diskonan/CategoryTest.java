/*
 * Tests the category picker under Robolectric against ShopServer. open() builds CategoryActivity
 * and advances past its delayed load, and waitForGrid() waits for the four parent categories with
 * the progress bar hidden. tap() clicks a cell and returns its check mark, while followed() counts
 * the followed set stored in TinyDB. One test toggles categories and checks that Done needs three;
 * the other makes the first load fail and retries it from the error dialog.
 */
package com.peldemex.diskonan;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peldemex.diskonan.activity.CategoryActivity;
import com.peldemex.diskonan.activity.HomeActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.apique.diskonan.category.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Following parent categories in the picker; at least 3 to go on; a failed load retried from its dialog. */
public class CategoryTest extends AppTestBase {

    /**
     * Assigned by open(), so each test calls open() before using them.
     */
    private CategoryActivity activity;
    private GridView grid;

    private void open() {
        activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        grid = activity.findViewById(R.id.grid_category);
        idleFor(1000);
    }

    private void waitForGrid() {
        // Both must hold: the adapter has all four categories and the progress bar is gone, so
        // loading has ended.
        waitUntil(() -> grid.getAdapter().getCount() == 4
                && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // A short idle lets the grid lay out its cells before getChildAt is used.
        idleFor(100);
    }

    private View tap(int position) {
        // A child index matches the adapter position here because all four cells fit on screen
        // from the top.
        grid.getChildAt(position).performClick();
        idleFor(100);
        // The cell is looked up again after the click has been processed, so the check mark
        // reflects the new state.
        return grid.getChildAt(position).findViewById(R.id.img_check);
    }

    private int followed() {
        return tinyDB().getObject(StaticVariable.FOLOWEDCATEGORY, Data.class).getItems().size();
    }

    @Test
    public void tapsFollowAndDoneNeedsThreeCategories() throws Exception {
        logIn();
        follow();
        open();
        waitForGrid();
        assertEquals("Fashion", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_category)).getText().toString());

        assertEquals(View.VISIBLE, tap(0).getVisibility());
        assertEquals(View.VISIBLE, tap(1).getVisibility());
        // Tapping cell 0 again unfollows it, leaving only cell 1 followed.
        assertEquals(View.GONE, tap(0).getVisibility());
        assertEquals(1, followed());
        // Two are followed now, one short of the minimum, so Done below is refused with a toast
        // and starts nothing.
        assertEquals(View.VISIBLE, tap(2).getVisibility());

        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(app().getString(R.string.please_follow_at_least_3_categories), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());

        tap(3);
        // Cells 1, 2 and 3 are followed.
        assertEquals(3, followed());
        activity.findViewById(R.id.btn_done).performClick();
        Intent home = nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both flags are set, whatever other flags the intent carries.
        assertEquals(flags, home.getFlags() & flags);
    }

    @Test
    public void failedLoadShowsDialogWhoseOkeRetries() throws Exception {
        logIn();
        // Points the app away from the running server so the first load fails; the finally
        // restores it, which lets later tests and the retry below reach the server.
        System.setProperty("diskonan.server", "http://127.0.0.1:1");
        try {
            open();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            System.setProperty("diskonan.server", server.baseUrl());
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.gagal_memuat_kategori),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A failed load leaves the grid empty.
        assertEquals(0, grid.getAdapter().getCount());

        // The positive button is the "Oke" that retries; the property has already been restored,
        // so the retry succeeds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForGrid();
        // All four cells are laid out after the retry.
        assertEquals(4, grid.getChildCount());
    }
}
