/*
 * Wraps a Context and turns fixed asset paths under fonts/ into Typeface objects, one method per
 * font file. Every method calls Typeface.createFromAsset afresh, so each call reads the asset
 * again and returns a new Typeface; nothing is cached between calls. A font file missing from the
 * assets makes createFromAsset throw at call time, not at construction.
 */
package peldemex.my.component;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
    /**
     * Held only for its AssetManager; it must be non-null, since every method dereferences it.
     */
    private Context context;

    public Fonts(Context context) {
        this.context = context;
    }

    public Typeface oxygenBold(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Oxygen-Bold.ttf");
        return type;
    }

    public Typeface oxygenLight(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Oxygen-Light.ttf");
        return type;
    }

    public Typeface oxygenRegular(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Oxygen-Regular.ttf");
        return type;
    }

    /**
     * The unprefixed methods load Lato files, and regular, bold, light and their italics use the
     * same files that CustomTextView picks for its matching style names.
     */
    public Typeface regular(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-reg.ttf");
        return type;
    }
    public Typeface regularItalic(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-regIta.ttf");
        return type;
    }
    public Typeface bold(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Lato_bol.ttf");
        return type;
    }
    public Typeface boldItalic(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Lato_bolIta.ttf");
        return type;
    }
    /**
     * superThin and superThinItalic load the Lato_hai files, which no CustomTextView style name
     * maps to.
     */
    public Typeface superThin(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Lato_hai.ttf");
        return type;
    }
    public Typeface superThinItalic(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Lato_haiIta.ttf");
        return type;
    }
    public Typeface light(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Lato_lig.ttf");
        return type;
    }
    public Typeface lightItalic(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Lato_ligIta.ttf");
        return type;
    }
    /**
     * The Raleway pair offers only light and bold weights, with no italics.
     */
    public Typeface ralewayLight(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Light.ttf");
        return type;
    }
    public Typeface ralewayBold(){
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-Bold.ttf");
        return type;
    }

}
