/*
 * Loads a drawable by resource id, calling Context.getDrawable from Lollipop on and the deprecated
 * Resources.getDrawable on older versions; the annotations silence the API-level and deprecation
 * warnings this branching raises.
 */
package peldemex.my.lib.appintro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class ResourceUtils {

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Nullable
    static Drawable getDrawable(@NonNull Context context, @DrawableRes int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }
}
