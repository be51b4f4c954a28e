/*
 * Holds the app's shared static settings and helpers: web-service endpoint URLs, string key names,
 * and utility methods for price formatting, animation loading, dp/pixel conversion, relative-time
 * dates, opening the store listing, composing a feedback email and building a device-derived ID.
 * Every field and method is static, so callers use the class without an instance. The URL and key
 * fields are not final, so any code can reassign them and every later reader sees the new value.
 * Methods that need a Context take it as a parameter, and the only state they share is the date
 * pattern read by convertDate.
 */
package com.peldemex.diskonan.staticpackage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.peldemex.diskonan.helper.DateHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class StaticVariable {
	
	public static final String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Layout that convertDate expects, with a 24-hour HH field; input in any other layout fails to
	 * parse.
	 */
	private static final String dateTime = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Endpoints ending in "=" or "?" (category list, detail, search, related, comments, delete
	 * wishlist) expect the caller to append the query value directly.
	 */
	public static String URL_LOGIN = "https://ws.shop.example/shopws/public/v1/login";
	public static String URL_LOGOUT = "https://ws.shop.example/shopws/public/v1/logout";
	public static String URL_PARENTCATEGORIES = "https://ws.shop.example/shopws/public/v1/parentcategories";
	public static String URL_LIST_CATEGORIES = "https://ws.shop.example/shopws/public/v1/categories?parent_id=";
	public static String URL_CHECK_APPVERSION = "https://ws.shop.example/shopws/public/v1/appversion?device=android";
	public static String URL_FOLLOW_CATEGORIES = "https://ws.shop.example/shopws/public/v1/followcategories";
	public static String URL_UNFOLLOW_CATEGORIES = "https://ws.shop.example/shopws/public/v1/unfollowcategories";
	public static String URL_LIST_FAVORITE_CATEGORIES = "https://ws.shop.example/shopws/public/v1/favoritecategories";
	public static String URL_ADD_WISHLIST = "https://ws.shop.example/shopws/public/v1/addtowishlist";
	public static String URL_MY_WISHLIST = "https://ws.shop.example/shopws/public/v1/wishlist";
	public static String URL_FEATURED_PRODUCTS = "https://ws.shop.example/shopws/public/v1/featuredproducts";
	public static String URL_MYSEARCH_HISTORIES = "https://ws.shop.example/shopws/public/v1/searchhistories";
	public static String URL_DETAIL_PRODUCT = "https://ws.shop.example/shopws/public/v1/detailproduct?product_link=";
	public static String URL_SEARCH_PRODUCT = "https://ws.shop.example/shopws/public/v1/searchproducts?";
	public static String URL_PRODUCTS_BYCATEGORY = "https://ws.shop.example/shopws/public/v1/products";
	public static String URL_RELATED_PRODUCTS = "https://ws.shop.example/shopws/public/v1/relatedproducts?keyword=";
	public static String URL_GETCOMMENTS = "https://ws.shop.example/shopws/public/v1/getcomments?product_link=";
	public static String URL_ADDCOMMENT = "https://ws.shop.example/shopws/public/v1/addcomment";
	public static String URL_DELETEWISHLIST = "https://ws.shop.example/shopws/public/v1/deletewishlist?product_link=";
	public static String URL_GETBANNERS = "https://ws.shop.example/shopws/public/v1/getbanners";
	public static String URL_GETNOTIFICATIONS = "https://ws.shop.example/shopws/public/v1/getnotifications";
	public static String URL_GETSTORES = "https://ws.shop.example/shopws/public/v1/getstores";
	public static String URL_GETNOTIFICATIONMETHOD = "https://ws.shop.example/shopws/public/v1/getnotificationmethod";
	public static String URL_SETNOTIFICATIONMETHOD = "https://ws.shop.example/shopws/public/v1/setnotificationmethod";

	/**
	 * String keys whose values mostly repeat their field names.
	 */
	public static String ISOPENED = "ISOPENED";
	public static String FOLOWEDCATEGORY = "FOLLOWEDCATEGORY";
	public static String ISLOGIN = "ISLOGIN";
	public static String SELECTED_ITEM = "SELECTED_ITEM";
	public static String CATEGORIES = "CATEGORIES";
	public static String SUB_CATEGORIES = "SUB_CATEGORIES";
	public static String WISHLIST = "WISHLIST";
	public static String PRODUCTS = "PRODUCTS";
	public static String ISINDETAIL = "ISINDETAIL";
	public static String KEYWORD_SEARCH = "KEYWORD_SEARCH";
	public static String CHILD_CATEGORIES = "CHILD_CATEGORIES";
	public static String ID_CATEGORY_SELECTED = "ID_CATEGORY_SELECTED";
	public static String CATEGORY_SELECTED = "CATEGORY_SELECTED";
	public static String PREVENT_PUSH = "PREVENT_PUSH";
	public static String PREVENT_EMAIL = "PREVENT_EMAIL";
	public static String APP_ID = "APP_ID";
	public static String IMAGE_SELECTED = "IMAGE_SELECTED";
	public static String BADGE_COUNT = "BADGE_COUNT";
	public static String COMPARE_ITEMS = "COMPARE_ITEMS";
	public static String PREVENT_COMPARE_ON_NOTIF = "PREVENT_COMPARE_ON_NOTIF";
	public static String BUBBLE_COUNT = "BUBBLE_COUNT";
	public static String MY_NAME = "MY_NAME";
	public static String MY_PHOTO = "MY_PHOTO";

	/**
	 * Groups thousands and keeps at most two fraction digits, dropping trailing zeros; in a US
	 * default locale 1234.5 gives "1,234.5" and 1234.567 rounds half-even to "1,234.57".
	 */
	public static String priceWithoutDecimal (Double price) {

	    DecimalFormat formatter = new DecimalFormat("###,###,###.##");       
	    return formatter.format(price);
	}
	
	/**
	 * Loads the animation resource with the given id; loadAnimation is static, so the
	 * AnimationUtils instance only serves as the call target.
	 */
	public static Animation selectAnimation(Context context,int intAnimationCode)
	{
		Animation anim = null;
		AnimationUtils animUtils = new AnimationUtils();
		anim = animUtils.loadAnimation(context, intAnimationCode);
		
		return anim;
	}
	
	/**
	 * Uses the system display metrics, not an activity's; at densityDpi 480 the factor is 480/160
	 * = 3, so 90 px gives 30 dp, rounded to a whole number.
	 */
	public static float convertPixelsToDp(float px){
	    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return Math.round(dp);
	}
	
	/**
	 * Inverse of convertPixelsToDp: at densityDpi 240 the factor is 1.5, so 10 dp gives 15 px
	 * after rounding.
	 */
	public static float convertDpToPixel(float dp){
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }
	
	/**
	 * Parses the timestamp in the default locale and time zone, then hands the Calendar to
	 * DateHelper.getTimeAgo for a relative description.
	 */
	public static String convertDate(Context mContext, String dateOfTimestamp) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateTime, Locale.getDefault());
		try {
			calendar.setTime(sdf.parse(dateOfTimestamp));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DateHelper helper = new DateHelper(mContext);
		return helper.getTimeAgo(calendar);
	} 
	
	/**
	 * Tries the market: scheme first; if starting that activity throws, it opens the store's web
	 * page instead.
	 */
	public static void openGooglePlay(Context mContext) {
		try {
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.peldemex.diskonan"));
		    mContext.startActivity(intent);
		} catch (Exception e) {
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.peldemex.diskonan"));
		    mContext.startActivity(intent);
		}
	}
	
	/**
	 * ACTION_SENDTO with a mailto: URI limits the choice to email apps; the recipient and a fixed
	 * subject go in as extras.
	 */
	public static void sendEmail(Context mContext) {
		String[] TO = {"info@shop.example"};
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, TO);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback saya");
		// When no app can handle the intent, the method returns without doing anything.
		if (intent.resolveActivity(mContext.getPackageManager()) != null) {
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Builds a string from "35" followed by the last digit of the lengths of six Build fields;
	 * e.g. a BOARD of 12 characters adds "2".
	 */
	public static String getUniquePsuedoID() {
	    String m_szDevIDShort = "35" +  (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.DEVICE.length()%10) + (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10);

	    String serial = null;
	    String m_szDevIDShortAndSerial = null;
	    try {
	        // SERIAL is read through reflection; the UUID takes the short string's hashCode as its
	        // high bits and the serial's hashCode as its low bits.
	        serial = android.os.Build.class.getField("SERIAL").get(null).toString();

	        return m_szDevIDShortAndSerial = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	    } catch (Exception e) {
	        // fall back to a fixed serial when the field can't be read
	        serial = "serial";
	    }
	    // Reached only after the reflective read fails, so every such device gets the same low
	    // bits from the fixed "serial" string.
	    return m_szDevIDShortAndSerial = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	}
	
}
