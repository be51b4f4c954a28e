/*
 * Lists the products of the category stored under CATEGORY_SELECTED, sorted by discount in
 * descending order, and pages through them from the products-by-category URL. Every request goes
 * through setData. It waits 1000 ms on the handler, shows the cached first page for this query
 * string if one exists, and then sends the request, whose response comes back to onFinish.
 * onFinish replaces the adapter rows for page 1, appends rows for later pages, and arms
 * loadingmore while rows remain. The scroll listener uses loadingmore to ask for the next page
 * when the last row shows. Pull-to-refresh starts again at page 1, and the search bar logs its
 * keyword with Flurry before passing it to SearchActivity through TinyDB.
 */
package com.peldemex.diskonan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.ProductsAdapter;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.apique.diskonan.childcategories.Item;
import model.apique.diskonan.product.Product;

public class ProductListActivity extends BaseActivity implements RequestListener, View.OnClickListener {
    ImageButton btnClose;
    ImageButton btnSearch;
    ProductsAdapter productsAdapter;
    Product product;
    ConnectionHelper<Product> connectionHelper;
    ListView listProduct;
    ProgressBar progressBar;
    /**
     * Fully qualified because the imported Item is the child-category type used for categoryItem.
     */
    ArrayList<model.apique.diskonan.product.Item> arrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    InputMethodManager imm;
    LinearLayout layoutSearch;
    EditText editSearch;
    int page = 1;
    View footer;
    boolean loadingmore = false;
    // Set by a failed later page; the user's next scroll, not a relayout, asks for it again.
    boolean isLoadFailed = false;
    // Runs the delayed requests of setData; onDestroy drops the pending ones.
    Handler handler = new Handler();
    boolean isFinishLoad = false;
    boolean isLoadPage = true;
    int totalData = 0;
    TinyDB tinyDB;
    /**
     * Placeholder that onCreate always replaces with the selected category's id.
     */
    String categoryId = "0";
    Item categoryItem;
    /**
     * Query string shared by the request URL and the cache key, so each category has its own cache
     * entry.
     */
    String parameter;

    @Override
    protected void onResume() {
        super.onResume();
        if (tinyDB == null)
            tinyDB = new TinyDB(this);
        tinyDB.putBoolean(StaticVariable.ISINDETAIL, false);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tinyDB == null)
            tinyDB = new TinyDB(this);
        // Needs an Item stored under CATEGORY_SELECTED before this screen starts, because its id
        // and name are read right away.
        categoryItem = tinyDB.getObject(StaticVariable.CATEGORY_SELECTED, Item.class);
        categoryId = categoryItem.getId();
        // Example: category id "7" gives "?orderBy=diskon&orderByCriteria=desc&categoryIds=7", and
        // setData then appends "&page=2".
        parameter = "?orderBy=diskon&orderByCriteria=desc&categoryIds=" + categoryId;
        setContentView(R.layout.activity_wishlist);
        btnClose = (ImageButton) findViewById(R.id.btn_close);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        listProduct = (ListView) findViewById(R.id.list_products);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        editSearch = (EditText) findViewById(R.id.edit_search);
        TextView txtJudul = (TextView) findViewById(R.id.txt_appname);
        // The title shows the category name.
        txtJudul.setText(categoryItem.getName());

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.ic_btn_search).setOnClickListener(this);

        productsAdapter = new ProductsAdapter(this, arrayList);
        listProduct.setAdapter(productsAdapter);
        footer = getLayoutInflater().inflate(R.layout.layout_progress_footer, null);
        listProduct.addFooterView(footer);
        footer.setVisibility(View.GONE);

        btnClose.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color));
        // Refresh stays disabled and the spinner runs until onFinish handles a response.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isFinishLoad is false from the moment a delayed request is sent until its
                // onFinish, so pulls in that window are ignored.
                if (isFinishLoad) {
                    swipeRefreshLayout.setRefreshing(true);
                    arrayList = new ArrayList<>();
                    page = 1;
                    loadingmore = false;
                    // Goes through the same 1000 ms delay as every other request.
                    setData();
                }
            }
        });

        listProduct.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Retry path after a failed page: re-arm loadingmore and run onScroll with the
                // current positions, so the same page is requested again if the last row is still
                // visible.
                if (isLoadFailed && i == SCROLL_STATE_TOUCH_SCROLL) {
                    isLoadFailed = false;
                    loadingmore = true;
                    onScroll(absListView, absListView.getFirstVisiblePosition(), absListView.getChildCount(), absListView.getCount());
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row is at the top.
                if (firstVisibleItem == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }

                // Clearing loadingmore before the request keeps repeated scroll callbacks from
                // requesting extra pages. onFinish sets it again only if rows remain, and after a
                // failed page the user's next scroll does.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                        && loadingmore) {
                    // page is raised now but read only when the delayed runnable runs, so the URL
                    // uses its value at that moment.
                    footer.setVisibility(View.VISIBLE);
                    page++;
                    Log.d("load more", "masuk sini gak sih");
                    loadingmore = false;
                    setData();
                }
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    // Concatenating with an empty string always gives the event a String value.
                    articleParams.put("keyword", ""+editSearch.getText().toString());

                    FlurryAgent.logEvent("Product_search", articleParams);

                    // The keyword travels through TinyDB, not through intent extras.
                    tinyDB.putString(StaticVariable.KEYWORD_SEARCH, editSearch.getText().toString());
                    Intent searchIntent = new Intent(ProductListActivity.this, SearchActivity.class);
                    startActivity(searchIntent);
                    // Returning true consumes the search action; other editor actions fall through
                    // to the default handling.
                    return true;
                }
                return false;
            }
        });
        setData();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search bar before it closes the screen.
        if (layoutSearch.isShown())
            toogleSearch();
        else
            super.onBackPressed();
    }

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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request, and any not yet sent, when the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        // Only the latest helper is kept, so only the most recent request is cancelled.
        if (connectionHelper != null)
            connectionHelper.cancelRequest();
    }

    /**
     * The request is sent 1000 ms later. The Handler was created with the activity on the UI
     * thread, so run() can touch views.
     */
    public void setData() {
        // Cleared at once rather than after the delay, so only the latest failure can arm a scroll
        // retry.
        isLoadFailed = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cache is checked only for page 1, keyed by PRODUCTS plus the query string;
                // nothing in this class writes that key.
                if (page == 1
                        && tinyDB.getObject(StaticVariable.PRODUCTS + parameter,
                        Product.class) != null) {
                    product = tinyDB.getObject(StaticVariable.PRODUCTS + parameter, Product.class);
                    arrayList = product.getData().getItems();
                    // A new adapter is built on the cached list and replaces the old one, so
                    // onFinish then updates this adapter.
                    productsAdapter = new ProductsAdapter(ProductListActivity.this, arrayList);
                    listProduct.setAdapter(productsAdapter);
                }
                // Marks a request as in flight, which blocks pull-to-refresh until onFinish.
                isFinishLoad = false;
                // Example URL ending: "...categoryIds=7&page=1".
                connectionHelper = new ConnectionHelper<>(ProductListActivity.this,
                        StaticVariable.URL_PRODUCTS_BYCATEGORY
                                + parameter
                                + "&page=" + page, RequesMode.Get
                        , ProductListActivity.this, new Product());
                connectionHelper.execute();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
        // Indicators are reset whatever the outcome, which also re-enables refresh even if the
        // list is scrolled down.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        footer.setVisibility(View.GONE);
        isFinishLoad = true;
        // A null object is the failure case.
        if (object == null) {
            Log.d("onFinish", "gagal parsing");
            // A failed load-more steps page back and waits for the user's next scroll, which tries
            // the same page again. A failed first page resets paging to page 1.
            if (page > 1) {
                //ERROR WHEN LOAD MORE
                page--;
                isLoadFailed = true;
            } else {
                // After a failed first page, load-more stays off until a refresh succeeds.
                page = 1;
                loadingmore = false;
                isLoadPage = true;
                totalData = 0;
            }
        } else {
            product = (Product) object;
            // An unsuccessful response leaves loadingmore false, since the scroll trigger cleared
            // it before the request.
            if (product.getSuccess()) {
                int getPage = product.getData().getPage();
                totalData = product.getData().getTotal();
                // Branches on the page the server reports; unlike the cache read in setData,
                // nothing is stored here.
                if (getPage == 1) {
                    arrayList = product.getData().getItems();
                    productsAdapter.updateData(arrayList);
                } else if (getPage > 1) {
                    // Shadows the field, so later pages go only into the adapter.
                    ArrayList<model.apique.diskonan.product.Item> arrayList = product.getData().getItems();
                    productsAdapter.addData(arrayList);
                }
                if (!product.getData().getItems().isEmpty()) {
                    Log.d("id pertama", "" + product.getData().getItems().get(0).getId());
                }
                // Example: 20 rows shown with a total of 35 gives true; 35 of 35 gives false and
                // paging stops.
                loadingmore = productsAdapter.getCount() < product.getData().getTotal();
            }
        }
    }
}
