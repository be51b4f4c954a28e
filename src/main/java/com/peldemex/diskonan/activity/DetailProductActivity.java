/*
 * Shows one product that was stored in TinyDB before this screen opens: its name, its prices, a
 * buy button that opens the product link, and three tabbed fragments for the description, other
 * products in the same category, and reviews. A ViewPager linked to a tab strip hosts the
 * fragments. Its callbacks record the scroll state, and one second after a page is selected they
 * ask the resting page's fragment to load its data. A slide-in search bar stores the keyword in
 * TinyDB, starts SearchActivity and closes this screen, and Back closes that bar before leaving.
 */
package com.peldemex.diskonan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import peldemex.diskonan.database.TinyDB;

import com.astuetz.PagerSlidingTabStrip;
import com.peldemex.diskonan.R;
import com.peldemex.diskonan.fragment.BaseFragment;
import com.peldemex.diskonan.fragment.DeskripsiFragment;
import com.peldemex.diskonan.fragment.ListFragment;
import com.peldemex.diskonan.fragment.ReviewFragment;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.apique.diskonan.product.Item;

public class DetailProductActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    ViewPager viewPager;
    ImageButton ic_close, ic_search;
    LinearLayout layoutSearch;
    TinyDB tinyDB;
    TextView txtAppName;
    EditText editSearch;
    InputMethodManager imm;
    Item item;

    PagerSlidingTabStrip tabs;
    TextView txtOldPrice, txtNewPrice;
    Button btnBeli;
    RelativeLayout layoutBeli;

    private MyPageAdapter mPagerAdapter;
    /**
     * Set to true by onPageScrolled while the pager sits between two pages (nonzero offset), and
     * to false once it rests exactly on a page; the delayed load in onPageSelected skips loading
     * while this is true.
     */
    boolean dontLoadList = false;
    /**
     * Left-hand page index last reported by onPageScrolled; the delayed load uses this value, read
     * when the runnable runs, rather than the selected position.
     */
    int positionCurrent = 0;
    int pagePosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        tinyDB.putBoolean(StaticVariable.ISINDETAIL, true);
        // The selected item must already be stored under SELECTED_ITEM; the lines below read its
        // fields and parse its price and discount strings without checks, so a missing item or a
        // non-numeric field throws here in onCreate.
        item = tinyDB.getObject(StaticVariable.SELECTED_ITEM, Item.class);
        setContentView(R.layout.activity_detail_product);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ic_close = (ImageButton) findViewById(R.id.ic_close);
        layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        ic_search = (ImageButton) findViewById(R.id.btn_search);
        editSearch = (EditText) findViewById(R.id.edit_search);
        txtAppName = (TextView) findViewById(R.id.txt_appname);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        txtOldPrice = (TextView) findViewById(R.id.txt_oldPrice);
        txtNewPrice = (TextView) findViewById(R.id.txt_newPrice);
        btnBeli = (Button) findViewById(R.id.btn_beli);
        layoutBeli = (RelativeLayout) findViewById(R.id.layout_beli);
        txtAppName.setSelected(true);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The new price string is parsed as a double, e.g. "150000" gives 150000.0, then formatted
        // by StaticVariable and prefixed with "Rp. ".
        txtNewPrice.setText("Rp. " + StaticVariable.priceWithoutDecimal(Double.parseDouble(item.getNewPrice())));
        // The discount must be an integer string: a value such as "20" shows the struck-through
        // old price, while "0" or a negative value hides the old price view.
        int diskon = Integer.parseInt(item.getDiskon());
        if (diskon > 0) {
            txtOldPrice.setText("Rp. " + StaticVariable.priceWithoutDecimal(Double.parseDouble(item.getOldPrice())));
            txtOldPrice.setPaintFlags(txtOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            txtOldPrice.setVisibility(View.GONE);
        }


        findViewById(R.id.ic_btn_search).setOnClickListener(this);
        ic_close.setOnClickListener(this);
        ic_search.setOnClickListener(this);
        btnBeli.setOnClickListener(this);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        String title = "" + item.getName();
        txtAppName.setText(title);

        // The fragment order is fixed, and getPageTitle relies on it: index 0 is the description,
        // 1 the category list and 2 the reviews.
        List<BaseFragment> fragmentList = getFragments();
        mPagerAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabs.setIndicatorColorResource(R.color.orange);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        // No load is requested for the first page at startup through the page callbacks, so its
        // data is loaded explicitly after one second; any exception, including a null fragment
        // from getItem, closes the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPagerAdapter.getItem(0).setData();
                } catch (Exception e) {
                    finish();
                }
            }
        }, 1000);
        // Only the keyboard's search action submits; other actions return false so the default
        // editor handling still runs.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;

                }
                return handled;
            }

        });
    }

    /**
     * Logs the keyword to Flurry, stores it in TinyDB under KEYWORD_SEARCH and then starts
     * SearchActivity; finish() removes this detail screen from the back stack.
     */
    private void performSearch() {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("keyword", "" + editSearch.getText().toString());
        FlurryAgent.logEvent("Product_search", articleParams);
        tinyDB.putString(StaticVariable.KEYWORD_SEARCH, editSearch.getText().toString());
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * The branch is chosen by isShown(). Showing the bar requests focus before asking for the soft
     * keyboard so the keyboard targets the search field, and hiding it dismisses the keyboard
     * through that field's window token.
     */
    private void toogleSearch() {
        if (layoutSearch.isShown()) {
            layoutSearch.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_out_top));
            layoutSearch.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        } else {
            layoutSearch.startAnimation(StaticVariable.selectAnimation(this, R.anim.abc_slide_in_top));
            layoutSearch.setVisibility(View.VISIBLE);
            editSearch.requestFocus();
            imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ic_close:
                finish();
                break;
            case R.id.img_product:
                intent = new Intent(this, DetailImageActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_search:
                toogleSearch();
                break;
            case R.id.ic_btn_search:
                toogleSearch();
                break;
            // Logs the product name and category to Flurry, then opens the item link with
            // ACTION_VIEW so another app that handles the URI displays it.
            case R.id.btn_beli:
                Map<String, String> articleParams = new HashMap<String, String>();
                articleParams.put("Item Name", item.getName());
                articleParams.put("Item Category id", item.getCategoryId());
                FlurryAgent.logEvent("Product_view", articleParams);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                startActivity(browserIntent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search bar, and only a second press leaves the screen.
        if (layoutSearch.isShown()) {
            toogleSearch();
        } else {
            super.onBackPressed();
        }
    }


    private class MyPageAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        /**
         * An out-of-range index returns null instead of throwing; the callers here call setData on
         * the result, so the resulting NullPointerException is caught there and the activity
         * finishes.
         */
        @Override
        public BaseFragment getItem(int position) {
            BaseFragment fragment = null;
            try {
                fragment = this.fragments.get(position);
            } catch (Exception e) {

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        /**
         * Titles follow the fixed fragment order; positions beyond 2 fall back to the superclass
         * title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence text = "";
            switch (position) {
                case 0:
                    text = getResources().getString(R.string.description);
                    break;
                case 1:
                    text = getResources().getString(R.string.produk_lainnya);
                    break;
                case 2:
                    text = getResources().getString(R.string.komentar);
                    break;
                default:
                    text = super.getPageTitle(position);
                    break;
            }
            return text;
        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int positionCurrent, float arg1, int arg2) {
        this.positionCurrent = positionCurrent;
        // Both values are zero only when the pager rests on a page; for example, swiping from page
        // 0 to 1 reports position 0 with offset 0.4, which makes dontLoadList true until the pager
        // settles at position 1 with offset 0.
        if (arg1 == 0 && arg2 == 0) {
            dontLoadList = false;
        } else {
            dontLoadList = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The runnable reads dontLoadList and positionCurrent when it runs, not when it is posted,
        // so further scrolling within the second skips the load; each selection posts its own
        // runnable, so quick successive selections can call setData more than once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dontLoadList) {
                    try {
                        mPagerAdapter.getItem(positionCurrent).setData();
                    } catch (Exception e) {
                        finish();
                    }
                }
            }
        }, 1000);

        // The buy bar with the prices is visible only on the description tab at index 0.
        if (position > 0) {
            layoutBeli.setVisibility(View.GONE);
        } else {
            layoutBeli.setVisibility(View.VISIBLE);
        }
        pagePosition = position;
    }

    private List<BaseFragment> getFragments() {
        List<BaseFragment> fList = new ArrayList<BaseFragment>();
        fList.add(DeskripsiFragment.newInstance("", 0));
        // The category list fragment receives its page index, the current item's category id and a
        // true flag.
        fList.add(ListFragment.newInstance(1, item.getCategoryId(), true));
        fList.add(ReviewFragment.newInstance("", 2));
        return fList;
    }


}
