/*
 * Calls every method Fonts declares that returns a Typeface, by reflection, and requires each to
 * give a non-null face, expecting 13 of them. It then builds a CustomTextView whose ctvFontStyle
 * attribute is "bold" and checks the view takes a face other than the default.
 */
package com.peldemex.diskonan;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import peldemex.my.component.Fonts;
import peldemex.my.component.textview.CustomTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** The typefaces that Fonts and CustomTextView load from assets/fonts. */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {

    @Test
    public void everyFontLoadsAndCustomTextViewTakesItsStyle() throws Exception {
        Fonts fonts = new Fonts(RuntimeEnvironment.getApplication());
        int faces = 0;
        for (Method method : Fonts.class.getDeclaredMethods()) {
            if (method.getReturnType() == Typeface.class) {
                assertNotNull(method.getName(), method.invoke(fonts));
                faces++;
            }
        }
        // The count fails when a Typeface method is added to or removed from Fonts, so it must
        // change along with that class.
        assertEquals(13, faces);

        CustomTextView view = new CustomTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ctvFontStyle, "bold").build());
        assertNotNull(view.getTypeface());
        assertNotEquals(Typeface.DEFAULT, view.getTypeface());
    }
}
