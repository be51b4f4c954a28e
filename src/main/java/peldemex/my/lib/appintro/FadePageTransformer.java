/*
 * Cross-fades ViewPager pages in place instead of letting them slide.
 */
package peldemex.my.lib.appintro;

import android.support.v4.view.ViewPager;
import android.view.View;

class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        // Shifting by width times -position cancels the pager's scroll, so pages stay stacked; at
        // position 0.5 a 400px page moves -200px and shows at alpha 0.5.
        view.setTranslationX(view.getWidth() * -position);

        // Pages a full width or more away are hidden and made unclickable; clickability returns
        // only at exactly position 0.
        if (position <= -1.0F || position >= 1.0F) {
            view.setAlpha(0.0F);
            view.setClickable(false);
        } else if (position == 0.0F) {
            view.setAlpha(1.0F);
            view.setClickable(true);
        } else {
            // position is between -1.0F & 0.0F OR 0.0F & 1.0F
            view.setAlpha(1.0F - Math.abs(position));
        }
    }
}
