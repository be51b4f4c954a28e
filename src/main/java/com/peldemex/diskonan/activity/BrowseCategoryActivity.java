/*
 * Shows the cached category list as swipeable tabs, one page per category, with a slide-down
 * search bar. onCreate reads the Category stored in TinyDB and builds two parallel lists from its
 * items: tab titles and FragmentChildCategories pages. Both lists use the same index, so page i
 * carries the title of item i. Pages load their content only when setData is called on them. That
 * call runs one second after startup for page 0, and one second after each page selection for the
 * page the pager rests on. The selection path reads the positionCurrent and dontLoadList fields,
 * which onPageScrolled keeps up to date. Searching stores the typed keyword and opens
 * SearchActivity.
 */
package com.peldemex.diskonan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.astuetz.PagerSlidingTabStrip;
import com.peldemex.diskonan.R;
import com.peldemex.diskonan.fragment.BaseFragment;
import com.peldemex.diskonan.fragment.FragmentChildCategories;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.apique.diskonan.category.Category;
import model.apique.diskonan.category.Data;

public class BrowseCategoryActivity extends BaseActivity implements RequestListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    ListView listProduct;
    EditText editSearch;
    ImageButton btnClose, btnSearch;
    LinearLayout layoutSearch;
    TinyDB tinyDB;
    InputMethodManager imm;
    SwipeRefreshLayout swipeRefreshLayout;
    Category category;
    Data data;
    PagerSlidingTabStrip tabs;
    ViewPager viewPager;
    private MyPageAdapter mPagerAdapter;
    ArrayList<String> title;
    boolean dontLoadList = false;
    int positionCurrent = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the ISINDETAIL flag to false every time this screen comes to the front, including
        // the first time after onCreate.
        if (tinyDB == null) tinyDB = new TinyDB(this);
        tinyDB.putBoolean(StaticVariable.ISINDETAIL, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_category);
        tinyDB = new TinyDB(this);

        btnClose = (ImageButton) findViewById(R.id.btn_close);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        listProduct = (ListView) findViewById(R.id.list_products);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        editSearch = (EditText) findViewById(R.id.edit_search);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        editSearch = (EditText) findViewById(R.id.edit_search);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.ic_btn_search).setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Precondition: a Category must already be stored under CATEGORIES, as CategoryActivity
        // does after a successful fetch. If getObject returns null, category.getData() throws at
        // this line.
        category = tinyDB.getObject(StaticVariable.CATEGORIES, Category.class);
        data = category.getData();
        title = new ArrayList<>();
        for (int i = 0; i < data.getItems().size(); i++) {
            title.add(data.getItems().get(i).getName());
        }

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action triggers a search. Any other action returns
                // false, so the default editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // getFragments walks data.getItems() in the same order as the title loop, so
        // getPageTitle(position) matches the fragment at that position.
        List<BaseFragment> fragments = getFragments();
        mPagerAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(this);
        tabs.setIndicatorColorResource(R.color.orange);

        // The first page is filled after a one second delay. getItem returns the fragment from the
        // prebuilt list, or null for a bad index. Any exception, including a null fragment, closes
        // the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPagerAdapter.getItem(0).setData();
                } catch (Exception E) {
                    finish();
                }
            }
        }, 1000);

    }


    private void toogleSearch() {
        // The decision follows the bar's current visibility. Hiding also dismisses the keyboard.
        // Showing focuses the field and asks for the keyboard.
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

    /**
     * The keyword goes to two places: a Flurry event parameter and TinyDB under KEYWORD_SEARCH. It
     * is stored before SearchActivity starts, and it does not travel in the Intent.
     */
    private void performSearch() {
        Map<String, String> productParams = new HashMap<>();
        productParams.put("keyword", "" + editSearch.getText().toString());
        FlurryAgent.logEvent("Product_search", productParams);

        tinyDB.putString(StaticVariable.KEYWORD_SEARCH, editSearch.getText().toString());
        Intent search = new Intent(this, SearchActivity.class);
        startActivity(search);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both search buttons share the same toggle. The close button ends the activity.
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_search:
                toogleSearch();
                break;
            case R.id.ic_btn_search:
                toogleSearch();
                break;
        }
    }

    @Override
    public void onFinish(Object object) {

    }

    private List<BaseFragment> getFragments() {
        List<BaseFragment> fList = new ArrayList<BaseFragment>();
        for (int i = 0; i < data.getItems().size(); i++) {
            fList.add(FragmentChildCategories.newInstance(i, data.getItems().get(i).getId()));
        }
        return fList;
    }


    /**
     * Serves fragments from the list passed in, rather than creating them on demand. getItem
     * swallows an out-of-range index and returns null instead of throwing.
     */
    private class MyPageAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        public MyPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public BaseFragment getItem(int position) {
            BaseFragment fragment = null;
            try {
                fragment = this.fragments.get(position);
            } catch (Exception E) {

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return title.get(position);
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        // positionCurrent is the page at the left edge of the current scroll. dontLoadList is true
        // whenever the pager sits between pages, meaning offset or pixel offset is non-zero. It
        // becomes false again once the pager rests exactly on a page.
        positionCurrent = position;
        if (positionOffset == 0 && positionOffsetPixels == 0) {
            dontLoadList = false;
        } else {
            dontLoadList = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dontLoadList) {
                    try {
                        mPagerAdapter.getItem(positionCurrent).setData();
                    } catch (Exception E) {
                        finish();
                    }
                }
            }
        }, 1000);
    }
}
