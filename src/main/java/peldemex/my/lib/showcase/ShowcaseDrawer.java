/*
 * Drawing contract for a showcase overlay: it draws the highlight into a bitmap buffer, erases
 * that buffer, and copies it onto a canvas, with setters for colours and getters for the
 * highlight's size and blocked radius.
 */
package peldemex.my.lib.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;

interface ShowcaseDrawer {

    public void setBackgroundColour(int backgroundColor);

    public float getBlockedRadius();
    public void setShowcaseColour(int color);

    public void erase(Bitmap bitmapBuffer);

    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier);

    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer);

    public int getShowcaseWidth();

    public int getShowcaseHeight();
}
