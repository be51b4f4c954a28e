/*
 * A spinner whose face shows one line of text. A tap opens a dialog of checkboxes backed by the
 * selected array, which the dialog updates in place. Closing the dialog rebuilds the text and
 * hands that array to the listener. setItems must run before the first tap, since performClick and
 * showSelection read items; it ticks every item and shows allText.
 */
package peldemex.my.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * A spinner whose dialog lets the user tick several items; all are ticked at first. The ticks are
 * kept in the view's saved state, so a view restored with setItems shows them again.
 */
public class MultiSpinner extends AppCompatSpinner {
    private List<String> items;
    /**
     * Index-aligned with items. The dialog writes into it directly, so the listener receives the
     * live array, not a copy.
     */
    private boolean[] selected;
    private String allText;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
        this.items = items;
        this.allText = allText;
        this.listener = listener;
        selected = new boolean[items.size()];
        Arrays.fill(selected, true);
        showText(allText);
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Updates the tick at once; the text and the listener wait until
                                // the dialog closes.
                                selected[which] = isChecked;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses cancel, not dismiss, so OK goes through the same cancel listener as
                        // Back or an outside tap.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onClosed();
                    }
                })
                .show();
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putBooleanArray("selected", selected);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        boolean[] saved = bundle.getBooleanArray("selected");
        // The saved ticks are applied only when setItems has already run with a list of the same
        // length. Otherwise the all-ticked state set by setItems stays.
        if (items != null && saved != null && saved.length == items.size()) {
            selected = saved;
            showSelection();
        }
    }

    private void onClosed() {
        showSelection();
        // The listener is called on every close, even if no tick changed.
        listener.onItemsSelected(selected);
    }

    /**
     * Joins the ticked names with commas. For example, with items A, B, C and only A and C ticked,
     * it shows "A, C"; with all ticked it shows allText; with none ticked the text is empty.
     */
    private void showSelection() {
        StringBuilder text = new StringBuilder();
        boolean all = true;
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(items.get(i));
            } else {
                all = false;
            }
        }
        showText(all ? allText : text.toString());
    }

    /**
     * The face is a one-item adapter holding the text, replaced by a new one on each change.
     */
    private void showText(String text) {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{text}));
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
