/*
 * Shows a paged list of notifications from the notifications URL, first filled from the copy that
 * TinyDB holds of the last successful first page. onCreate wires the views, clears the launcher
 * badge and its stored count, and calls performSearch for page 1. The scroll listener asks for the
 * next page when the last row shows and loadingmore is set, and pull-to-refresh starts again at
 * page 1. Every response arrives in onFinish, which replaces the adapter rows for page 1, appends
 * rows for later pages, and sets loadingmore while the adapter holds fewer rows than the reported
 * total. The search bar hands its keyword to SearchActivity through TinyDB.
 */
package com.peldemex.diskonan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.peldemex.diskonan.adapter.PemberitahuanAdapter;
import com.peldemex.diskonan.staticpackage.StaticVariable;
import com.library.ShortcutBadgeException;
import com.library.ShortcutBadger;

import java.util.ArrayList;

import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;

public class PemberitahuanActivity extends BaseActivity implements RequestListener, View.OnClickListener {
    ImageButton btnClose;
    ImageButton btnSearch;
    PemberitahuanAdapter pemberitahuanAdapter;
    Product product;
    ConnectionHelper<Product> connectionHelper;
    ListView listPemberitahuan;
    ProgressBar progressBar;
    /**
     * Starts empty so the adapter always gets a list, even when nothing is cached.
     */
    ArrayList<Item> arrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    InputMethodManager imm;
    LinearLayout layoutSearch;
    EditText editSearch;
    /**
     * The page last requested: load-more raises it before the request, and a failed load-more
     * lowers it again.
     */
    int page = 1;
    View footer;
    /**
     * True only after onFinish finds fewer adapter rows than the server's total; it gates the
     * bottom-of-list trigger.
     */
    boolean loadingmore = false;
    // Set by a failed later page; the user's next scroll, not a relayout, asks for it again.
    boolean isLoadFailed = false;
    /**
     * Set by the first onFinish and never cleared in this class, so pull-to-refresh is ignored
     * only until the first response arrives.
     */
    boolean isFinishLoad = false;
    boolean isLoadPage = true;
    /**
     * Total from the last successful response, reset to 0 when a first page fails.
     */
    int totalData = 0;
    TinyDB tinyDB;

    @Override
    protected void onResume() {
        super.onResume();
        if (tinyDB == null)
            tinyDB = new TinyDB(this);
        // Each time the screen returns to the front it stores false under ISINDETAIL.
        tinyDB.putBoolean(StaticVariable.ISINDETAIL, false);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        setContentView(R.layout.activity_pemberitahuan);
        btnClose = (ImageButton) findViewById(R.id.btn_close);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        listPemberitahuan = (ListView) findViewById(R.id.list_pemberitahuan);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        editSearch = (EditText) findViewById(R.id.edit_search);

        // A badge failure is only printed; the stored badge count below is reset either way.
        try {
            ShortcutBadger.setBadge(this, 0);
        } catch (ShortcutBadgeException e) {
            e.printStackTrace();
        }
        tinyDB.putInt(StaticVariable.BADGE_COUNT, 0);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.ic_btn_search).setOnClickListener(this);

        // get from database
        if (tinyDB.getObject(StaticVariable.URL_GETNOTIFICATIONS, Product.class) != null) {
            product = tinyDB.getObject(StaticVariable.URL_GETNOTIFICATIONS, Product.class);
            arrayList = product.getData().getItems();
        }

        pemberitahuanAdapter = new PemberitahuanAdapter(this, arrayList);
        listPemberitahuan.setAdapter(pemberitahuanAdapter);
        // Inflated without a parent, hence the lint suppression; it is added to the list first and
        // then hidden until a load-more starts.
        footer = getLayoutInflater().inflate(R.layout.layout_progress_footer, null);
        listPemberitahuan.addFooterView(footer);
        footer.setVisibility(View.GONE);

        btnClose.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color),
                ContextCompat.getColor(this, R.color.main_color));
        // Refresh stays disabled and the spinner runs until onFinish handles the first response.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old rows stay in the adapter until the page-1 response calls updateData,
                // because the new arrayList is not handed to the adapter.
                if (isFinishLoad) {
                    swipeRefreshLayout.setRefreshing(true);
                    arrayList = new ArrayList<>();
                    page = 1;
                    loadingmore = false;
                    performSearch();
                }
            }
        });

        listPemberitahuan.setOnScrollListener(new AbsListView.OnScrollListener() {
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

                // loadingmore is cleared before the request. Further scroll callbacks at the
                // bottom therefore cannot request more pages until onFinish, or the user's scroll
                // after a failed page, re-arms it.
                if (((firstVisibleItem + visibleItemCount) == totalItemCount)
                        && loadingmore) {
                    footer.setVisibility(View.VISIBLE);
                    page++;
                    Log.d("load more", "masuk sini gak sih");
                    loadingmore = false;
                    performSearch();
                }
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyword travels through TinyDB, not through intent extras.
                    tinyDB.putString(StaticVariable.KEYWORD_SEARCH, editSearch.getText().toString());
                    Intent searchIntent = new Intent(PemberitahuanActivity.this, SearchActivity.class);
                    startActivity(searchIntent);
                    return true;
                }
                return false;
            }
        });
        performSearch();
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
        // Only the latest helper is kept, so only the most recent request is cancelled.
        if (connectionHelper != null)
            connectionHelper.cancelRequest();
    }

    private void performSearch() {
        // Each new request clears the failure flag, so only the latest failure can arm a scroll
        // retry.
        isLoadFailed = false;
        // A new helper is made for each call, with the page as a query parameter, for example
        // "?page=3".
        connectionHelper = new ConnectionHelper<>(this, StaticVariable.URL_GETNOTIFICATIONS + "?page=" + page, RequesMode.Get
                , this, new Product());
        connectionHelper.execute();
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

            // The icon inside the bar and the toolbar button both toggle the same bar.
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
            // Decided by the page field, not the response. A failed load-more steps page back and
            // waits for the user's next scroll, which tries the same page again.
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
                // Branches on the page the server reports, not on the local page field.
                if (getPage == 1) {
                    arrayList = product.getData().getItems();
                    pemberitahuanAdapter.updateData(arrayList);
                    // store to database
                    tinyDB.putObject(StaticVariable.URL_GETNOTIFICATIONS, product);
                } else if (getPage > 1) {
                    // Shadows the field, so later pages are only added to the adapter and are
                    // never cached.
                    ArrayList<Item> arrayList = product.getData().getItems();
                    pemberitahuanAdapter.addData(arrayList);
                }
                if (!product.getData().getItems().isEmpty()) {
                    Log.d("id pertama", "" + product.getData().getItems().get(0).getId());
                }
                // Example: 40 rows shown with a total of 45 gives true; 45 of 45 gives false and
                // paging stops.
                loadingmore = pemberitahuanAdapter.getCount() < product.getData().getTotal();
            }
        }
    }
}
