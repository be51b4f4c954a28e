package peldemex.my.lib.showcase;

import android.widget.RelativeLayout;

/**
 * This is the public surface of the showcase overlay; hide and show change what isShowing reports.
 */
public interface ShowcaseViewApi {

    public void setContentTitle(CharSequence title);

    public void setContentText(CharSequence text);

    public void hide();

    public void show();

    public void setStyle(int theme);

    public void setButtonPosition(RelativeLayout.LayoutParams layoutParams);

    public void setHideOnTouchOutside(boolean hideOnTouch);

    public void setBlocksTouches(boolean blocksTouches);

    /**
     * Whether the ShowcaseView is visible or not
     * @return true if the ShowcaseView is visible
     */
    public boolean isShowing();
}
