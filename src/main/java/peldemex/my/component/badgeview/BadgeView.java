/*
 * Shows a count in a small red rounded badge laid over the top-end corner of a target view. The
 * constructor styles the badge, hides it, and swaps the target for a FrameLayout that holds the
 * target and then the badge on top. increment() rewrites the shown number, and show() and hide()
 * only switch visibility, so the count survives a hide.
 */
package peldemex.my.component.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over the top-end corner of a target view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        // Sizes below are in dp scaled by density: at density 2 the corner radius is 20 px, the
        // minimum width 32 px, and the padding 8 px at the sides and 2 px above and below.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10 * density);
        background.setColor(Color.RED);
        ViewCompat.setBackground(this, background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        int padding = (int) (4 * density);
        setPadding(padding, padding / 4, padding, padding / 4);
        // Starts hidden, so a new badge stays invisible until show() is called.
        setVisibility(View.GONE);

        // The target's place in its parent goes to a FrameLayout holding the target and the badge.
        ViewParent parent = target.getParent();
        // Without a ViewGroup parent nothing is wrapped and the badge is attached to no layout, so
        // the target must already be in the hierarchy when this runs.
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // Index and layout params are read before removal so the container takes exactly the
            // target's slot and size.
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // A view may have only one parent, so the target must leave its group before it can go
            // into the container.
            group.removeView(target);
            FrameLayout container = new FrameLayout(context);
            group.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the target, so the badge is drawn over it.
            container.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        }
    }

    /** Adds to the number the badge shows (none shown counts as 0). */
    public void increment(int amount) {
        // Empty text counts as 0, and any other text must be a whole number or parseInt throws;
        // for example "5" with amount 3 becomes "8", and a negative amount can take it below zero.
        int count = getText().length() == 0 ? 0 : Integer.parseInt(getText().toString());
        setText(String.valueOf(count + amount));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
