/*
 * Shows intro progress as a ProgressBar filled up to the current slide: newInstance inflates the
 * bar, initialize sets its maximum to the slide count and selects the first page, then
 * selectPosition follows each page change.
 */
package peldemex.my.lib.appintro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

import com.peldemex.diskonan.R;

public class ProgressIndicatorController implements IndicatorController {
    private static final int FIRST_PAGE_NUM = 0;

    private ProgressBar mProgressBar;

    @Override
    public View newInstance(@NonNull Context context) {
        mProgressBar = (ProgressBar) View.inflate(context, R.layout.view_progress_indicator, null);
        return mProgressBar;
    }

    @Override
    public void initialize(int slidesNumber) {
        // newInstance must have run first, since mProgressBar stays null until it does.
        mProgressBar.setMax(slidesNumber);
        selectPosition(FIRST_PAGE_NUM);
    }

    @Override
    public void selectPosition(int index) {
        // Indexes are zero-based, hence the +1; with 4 slides, index 0 shows 1 of 4 and index 3
        // fills the bar.
        mProgressBar.setProgress(index + 1);
    }
}
