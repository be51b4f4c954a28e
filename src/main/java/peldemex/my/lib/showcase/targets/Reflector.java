/*
 * Contract returning the action bar's ViewParent and home button View, plus showcaseActionItem by
 * position; ActionBarType names three action bar variants.
 */
package peldemex.my.lib.showcase.targets;

import android.view.View;
import android.view.ViewParent;

interface Reflector {

    public ViewParent getActionBarView();
    public View getHomeButton();
    public void showcaseActionItem(int position);
    public static enum ActionBarType {
        STANDARD, APP_COMPAT, ACTIONBAR_SHERLOCK
    }

}
