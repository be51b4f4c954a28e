package peldemex.my.lib.appintro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

public interface IndicatorController {
    /**
     * Instantiate the indicator view.
     *
     * @param context The current context.
     * @return the indicator view to be used
     */
    View newInstance(@NonNull Context context);

    /**
     * Initialize indicator properties.
     *
     * @param slidesNumber number of slides
     */
    void initialize(int slidesNumber);

    /**
     * The progress implementation treats index as zero-based.
     */
    void selectPosition(int index);

}
