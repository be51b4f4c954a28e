/*
 * PagerTabStrip whose tab indicator colour comes from the mptsIndicatorColor XML attribute when
 * the view is inflated from a layout.
 */
package peldemex.my.component.pagertabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

import com.peldemex.diskonan.R;

public class MyPagerTabStrip extends PagerTabStrip{
    public MyPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the layout-inflation constructor is declared; the TypedArray must be recycled once
        // read, so a.recycle() comes after the colour is applied.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MyPagerTabStrip);
        // When the indicator colour is unset, the notification bar colour is used.
        setTabIndicatorColor(a.getColor(R.styleable.MyPagerTabStrip_mptsIndicatorColor,context.getResources().getColor(R.color.notification_bar_color)));
        a.recycle();
    }

}
