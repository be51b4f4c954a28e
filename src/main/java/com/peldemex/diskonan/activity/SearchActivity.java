/*
 * Searches products by keyword one page at a time and shows them in a list that grows as the user
 * scrolls to its end. Every request goes through performSearch, which builds the query from the
 * page counter, the encoded keyword and the filter suffixes. Replies come back to onFinish, which
 * replaces the list for page 1, appends for later pages, and uses the server's total to decide
 * whether more pages remain. A search tap, the keyboard's search action or a filter change first
 * calls resetSearch, so paging starts again at page 1; pull-to-refresh does the same once a
 * response has arrived. The scroll listener, the refresh listener and onFinish share the flags
 * loadingmore, isLoadFailed and isFinishLoad, which decide when the next page may be requested.
 */
package com.peldemex.diskonan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.ProductsAdapter;
import com.peldemex.diskonan.fragment.FilterSearchFragment;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;
import model.apique.diskonan.stores.Store;

/**
 * Serves as the listener for search replies, as the click handler for the header controls, and as
 * the filter dialog's callback.
 */
public class SearchActivity extends BaseActivity implements RequestListener,View.OnClickListener,FilterSearchFragment.EditCategorySearchListener{
    ProductsAdapter productsAdapter;
    /**
     * This list is handed to the adapter at creation; a page-1 reply reassigns it to the server's
     * list and passes that list to the adapter through updateData.
     */
    ArrayList<Item> arrayList = new ArrayList<>();
    ListView listProduct;
    String keywordSearch;
    TinyDB tinyDB;
    EditText editSearch;
    TextView txtHasil;
    TextView txtCategory;
    ImageButton btnClose;
    ImageButton btnFilter;
    ImageButton btnSearch;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    Product product;
    ConnectionHelper<Product> connectionHelper;
    /**
     * The next page to request, counted from 1. It is raised before a load-more request so the new
     * number goes into the URL, and onFinish lowers it again if that request fails.
     */
    int page=1;
    private int mLastFirstVisibleItem;
    View footer;
    /**
     * True only when the last reply reported more items than the adapter holds and no page request
     * is pending; onScroll uses it up.
     */
    boolean loadingmore =false;
    // Set by a failed later page; the user's next scroll, not a relayout, asks for it again.
    boolean isLoadFailed=false;
    /**
     * Stays false until the first reply of the screen arrives, and until then pull-to-refresh does
     * nothing.
     */
    boolean isFinishLoad=false;
    boolean isLoadPage=true;
    FragmentManager fm;
    /**
     * Item count the server reports for the whole search, shown in txtHasil.
     */
    int totalData=0;
    FilterSearchFragment filterDialogFragment;

    /**
     * Query suffixes from the filter dialog, appended verbatim after the keyword; both stay empty
     * until the dialog reports a choice.
     */
    String kriteria = "";
    String categoryParameter="";

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already set tinyDB; this only guards against a missing one.
        if (tinyDB==null){
            tinyDB=new TinyDB(this);
        }
        // Clears the ISINDETAIL flag in TinyDB each time this screen comes to the front.
        tinyDB.putBoolean(StaticVariable.ISINDETAIL,false);
    }

    /**
     * The footer is inflated with no parent view, which is what this lint suppression covers.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB=new TinyDB(this);
        fm=getSupportFragmentManager();
        // Created once and shown from both the filter button and the category label.
        filterDialogFragment = new FilterSearchFragment(this);
        // The first search uses whatever keyword was stored under KEYWORD_SEARCH before this
        // screen opened, and the same text fills the search field.
        keywordSearch=tinyDB.getString(StaticVariable.KEYWORD_SEARCH);
        setContentView(R.layout.activity_search);
        btnClose=(ImageButton)findViewById(R.id.btn_close);
        btnFilter=(ImageButton)findViewById(R.id.btn_filter);
        editSearch=(EditText)findViewById(R.id.edit_search);
        txtCategory = (TextView)findViewById(R.id.txt_category_position);
        btnSearch=(ImageButton)findViewById(R.id.btn_search);
        listProduct=(ListView)findViewById(R.id.list_products);
        progressBar=(ProgressBar)findViewById(R.id.progress_bar);
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        txtHasil=(TextView)findViewById(R.id.txt_hasil);
        productsAdapter=new ProductsAdapter(SearchActivity.this,arrayList);
        listProduct.setAdapter(productsAdapter);
        // The footer holds a progress view that is visible only while a later page loads; onFinish
        // hides it again.
        footer =getLayoutInflater().inflate(R.layout.layout_progress_footer, null);
        listProduct.addFooterView(footer);
        footer.setVisibility(View.GONE);
        // The full-screen progress bar covers the first page, and onFinish hides it.
        progressBar.setVisibility(View.VISIBLE);

        btnClose.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        txtCategory.setOnClickListener(this);

        editSearch.setText(keywordSearch);
        txtCategory.setText(getResources().getString(R.string.semua_kategori));

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color));

        // Pull-to-refresh starts disabled with its spinner running for the first load. onFinish
        // stops the spinner and enables it, and after that onScroll keeps it enabled only while
        // the list's first row is visible.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during the first load starts no second request. The adapter keeps its
                // rows until the page-1 reply replaces them.
                if (isFinishLoad) {
                    swipeRefreshLayout.setRefreshing(true);
                    arrayList = new ArrayList<>();
                    page = 1;
                    loadingmore = false;
                    performSearch(keywordSearch);
                }
            }
        });

        listProduct.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll after a failed page re-arms loadingmore and calls onScroll at
                // once with the list's current positions. If the bottom is already in view, the
                // page is requested again without waiting for more movement.
                if (isLoadFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    isLoadFailed = false;
                    loadingmore = true;
                    onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Refreshing is allowed only while the first row is visible, so a swipe further
                // down the list scrolls it instead.
                if (firstVisibleItem == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
                // Reaching the end of the list loads the next page
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // loadingmore is the only gate against requesting the same page twice. onScroll
                // fires repeatedly while the bottom is visible, so the flag is cleared here and
                // set again only by onFinish, or after a failed page by the user's next scroll.
                if (lastInScreen == (totalItemCount) && loadingmore) {
                    footer.setVisibility(View.VISIBLE);
                    page++;
                    Log.d("load more", "masuk sini gak sih");
                    performSearch(keywordSearch);
                    loadingmore = false;
                }
            }
        });

        editSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search action does the same as the search button: it takes the
                // field's text, resets paging and searches from page 1.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywordSearch=editSearch.getText().toString();
                    resetSearch();
                    performSearch(keywordSearch);
                    handled = true;
                }
                return handled;
            }
        });

        // Fetches the store list once and caches its data in TinyDB under the URL_GETSTORES key
        // when the reply reports success. This local helper shadows the field, so the field tracks
        // only search requests.
        ConnectionHelper<Store> connectionHelper=new ConnectionHelper<>(this, StaticVariable.URL_GETSTORES, RequesMode.Get, new RequestListener() {
            @Override
            public void onFinish(Object object) {
                if (object!=null) {
                    Store store=(Store)object;
                    if (store.getSuccess()){
                        tinyDB.putObject(StaticVariable.URL_GETSTORES, store.getData());
                    }
                }
            }
        },new Store());
        connectionHelper.execute();
        // The first search runs at page 1 with the stored keyword as soon as the views are set up.
        performSearch(keywordSearch);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectionHelper!=null){
            connectionHelper.cancelRequest();
        }
    }

    /**
     * Starts the request for the current page with the given keyword and the current filter
     * suffixes, and replaces any request still pending.
     */
    private void performSearch(String keywordSearch) {
        Map<String, String> productParams = new HashMap<>();

        // The analytics event records the keyword as passed in, before any trimming.
        productParams.put("keyword", "" + keywordSearch);
        FlurryAgent.logEvent("Product_search",productParams);

        // A keyword made only of spaces is sent as empty; any other keyword goes out untrimmed.
        // Only the parameter is reassigned, so the field is unchanged.
        if (keywordSearch.trim().isEmpty()){
            keywordSearch="";
        }
        String safeUrl = "";
        // UTF-8 form encoding turns "baju merah" into baju+merah. If encoding threw, safeUrl would
        // stay empty and the search would run with no keyword.
        try {
            safeUrl = URLEncoder.encode(keywordSearch, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The field holds only the latest request. Cancelling in onDestroy, on a filter change or
        // here, when a new keyword or a refresh starts another one, affects only this one.
        if (connectionHelper!=null){
            connectionHelper.cancelRequest();
        }
        // Any retry still armed from a failed page is dropped, because this request takes its
        // place.
        isLoadFailed=false;
        // Example: page 2 with keyword "baju merah" gives URL_SEARCH_PRODUCT followed by
        // page=2&keyword=baju+merah, then kriteria and categoryParameter as they are. The reply
        // goes to this activity's onFinish.
        connectionHelper=new ConnectionHelper<>(this, StaticVariable.URL_SEARCH_PRODUCT+"page="+String.valueOf(page)+"&keyword="+safeUrl + kriteria + categoryParameter, RequesMode.Get,this,new Product());
        Log.d("URL",StaticVariable.URL_SEARCH_PRODUCT+"page="+String.valueOf(page)+"&keyword="+safeUrl + kriteria + categoryParameter);
        connectionHelper.execute();
    }

    /**
     * Puts paging back at page 1 and hides the keyboard before a new search. The old rows stay in
     * the list, with the progress bar over them, until the page-1 reply replaces them.
     */
    private void resetSearch() {
        editSearch.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
        progressBar.setVisibility(View.VISIBLE);
        page=1;
        // Clearing loadingmore stops a scroll to the bottom from requesting page 2 before page 1
        // has answered.
        loadingmore=false;
        isFinishLoad=false;
        isLoadPage=true;
        totalData=0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_search:
                keywordSearch=editSearch.getText().toString();
                resetSearch();
                performSearch(keywordSearch);
                break;
            case R.id.btn_filter:
                // show is skipped while the dialog is already up, so a second tap does not add
                // another copy.
                if (!filterDialogFragment.isVisible()) {
                    filterDialogFragment.show(fm, "fragment_search_dialog");
                }
                break;
            case R.id.txt_category_position:
                if (!filterDialogFragment.isVisible()) {
                    filterDialogFragment.show(fm, "fragment_search_dialog");
                }
                break;
        }
    }

    @Override
    public void onFinish(Object object) {
        // These steps run for every reply, success or not. The spinners and footer are hidden, and
        // isFinishLoad lets pull-to-refresh work from then on.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        footer.setVisibility(View.GONE);
        isFinishLoad=true;
        if (object==null){
            Log.d("onFinish", "gagal parsing");
            // After a failed later page, page steps back and the user's next scroll re-arms
            // loadingmore, so reaching the bottom again asks for the same page.
            if (page > 1) {
                page--;
                isLoadFailed = true;
            } else {
                // A failed first page leaves paging reset with loadingmore off, so nothing more
                // loads until a new search or a refresh.
                page = 1;
                loadingmore = false;
                isLoadPage=true;
                totalData=0;
            }
        }else {
            product = (Product)object;
            if (product.getSuccess()) {
                // The page number is taken from the reply rather than the field, so the reply
                // itself decides whether to replace the list or append to it.
                int getPage=product.getData().getPage();
                totalData=product.getData().getTotal();
                txtHasil.setVisibility(View.VISIBLE);
                // Example: a total of 45 is shown as 45 followed by the hasil string.
                String jumlah = totalData + " " + getResources().getString(R.string.hasil);
                txtHasil.setText(jumlah);
                if (getPage==1){
                    arrayList=product.getData().getItems();
                    productsAdapter.updateData(arrayList);
                }else if (getPage>1){
                    ArrayList<Item> arrayList2 =product.getData().getItems();
                    productsAdapter.addData(arrayList2);
                }
                // More pages remain while the server's total exceeds the rows held. Example: with
                // a total of 45 and 20 rows after page 1, the flag becomes true; at 45 rows it
                // becomes false and scrolling loads nothing further. A reply with success false
                // leaves the flag unchanged.
                loadingmore = !(product.getData().getTotal() <= productsAdapter.getCount());
            }
        }
    }

    /**
     * Called by the filter dialog with its choice. It searches again with the last submitted
     * keyword in keywordSearch, not with any unsent text in the field.
     */
    @Override
    public void onFinishEditCategorySearch(String categoryParameterR, String categoryLevel, String kriteriaR) {
        txtCategory.setText(categoryLevel);
        categoryParameter=categoryParameterR;
        kriteria=kriteriaR;

        if (connectionHelper!=null){
            connectionHelper.cancelRequest();
        }
        resetSearch();
        performSearch(keywordSearch);
    }
}
