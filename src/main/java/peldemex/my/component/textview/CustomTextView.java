/*
 * TextView that takes its typeface from the ctvFontStyle XML attribute: init reads the style name,
 * getFontName maps it to a Lato file name, and the font_dir prefix builds the asset path handed to
 * Typeface.createFromAsset. All three constructors funnel into init, and the code-only constructor
 * passes null, so views built that way keep the default typeface. In the layout editor preview
 * nothing is loaded.
 */
package peldemex.my.component.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peldemex.diskonan.R;

public class CustomTextView extends TextView{
    public static final String font_dir = "fonts/";

    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The edit-mode check keeps the layout preview from reaching the asset loading below.
        if (!isInEditMode()) {
            if (attrs != null) {
                TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
                // With no font style the default typeface stays.
                String fontStyle = typedArray.getString(R.styleable.CustomTextView_ctvFontStyle);

                if (fontStyle != null) {
                    String fontName = getFontName(fontStyle);
                    fontName = font_dir + fontName;
                    // Example: style "bold" gives "Lato_bol.ttf", so the asset path becomes
                    // "fonts/Lato_bol.ttf".
                    Typeface customeFont = Typeface.createFromAsset(getContext().getAssets(), fontName);
                    setTypeface(customeFont);
                }

                // Recycled whether or not a style was set, so the TypedArray is released on both
                // paths.
                typedArray.recycle();
            }
        }
    }


    /**
     * Maps the six style names to bare Lato file names without the directory; any other name
     * matches no case and returns the initial empty value.
     */
    public String getFontName(String name) {
        String fontName = "";
        switch (name) {
            case "regular":
                fontName = "Lato-reg.ttf";
                break;
            case "bold":
                fontName = "Lato_bol.ttf";
                break;
            case "light":
                fontName = "Lato_lig.ttf";
                break;
            case "italic":
                fontName = "Lato-regIta.ttf";
                break;
            case "bold_italic":
                fontName = "Lato_bolIta.ttf";
                break;
            case "light_italic":
                fontName = "Lato_ligIta.ttf";
                break;
            default:
                break;
        }
        return fontName;
    }
}
