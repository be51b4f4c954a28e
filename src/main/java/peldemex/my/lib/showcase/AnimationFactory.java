package peldemex.my.lib.showcase;

import android.graphics.Point;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;

/**
 * Package-private, so only code in the showcase package can implement or use it.
 */
interface AnimationFactory {

    /**
     * Fade-in notifies at its start and fade-out at its end, so a caller can show a view before it
     * fades in and remove it only once it has faded out.
     */
    public interface AnimationStartListener {
        /**
         * Call back for when the animation starts.
         */
        public void onAnimationStart();
    }
    public interface AnimationEndListener {
        /**
         * Call back for when the animation ends.
         */
        public void onAnimationEnd();
    }
    /**
     * Fades a view in and calls the {@link AnimationFactory.AnimationStartListener} when the animation starts
     * @param view the view to fade in
     * @param duration the duration of the animation, in milliseconds
     * @param listener a listener to be notified when animation starts
     */
    public void fadeInView(View view, long duration, AnimationStartListener listener);

    /**
     * Fades a view out and calls the {@link AnimationFactory.AnimationEndListener} when the animation has finished
     * @param view the view to fade out
     * @param duration the duration of the animation, in milliseconds
     * @param listener a listener to be notified when animation ends
     */
    public void fadeOutView(final View view, long duration, AnimationEndListener listener);

    /**
     * Animates the showcase view to a new location
     * @param showcaseView the view to animate
     * @param newLocation the location to animate to
     */
    public void animateTargetToPoint(ShowcaseView showcaseView, Point newLocation);
}
