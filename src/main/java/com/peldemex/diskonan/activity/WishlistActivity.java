/*
 * Loads the wishlist from StaticVariable.URL_MY_WISHLIST one page at a time and shows it in a
 * ListView through ProductsAdapter, with a footer spinner for later pages and a SwipeRefreshLayout
 * that reloads from page 1. performSearch starts a ConnectionHelper request for the current page,
 * and its result comes back through onFinish. onFinish replaces the adapter data for page 1,
 * appends it for later pages, and sets loadingmore while the adapter holds fewer items than the
 * reported total. The scroll listener asks for the next page once the last row is visible and
 * loadingmore is set. A slide-in search bar stores the submitted keyword in TinyDB and opens
 * SearchActivity.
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
import android.widget.Toast;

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

import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;

public class WishlistActivity extends BaseActivity implements RequestListener, View.OnClickListener {

	ImageButton btnClose, btnSearch;
	ProgressBar progressBar;
	SwipeRefreshLayout swipeRefreshLayout;
	ListView listProduct;
	LinearLayout layoutSearch;
	EditText editSearch;
	InputMethodManager imm;
	View footer;
	ProductsAdapter productsAdapter;
	/**
	 * Only the latest request is kept, so onDestroy can cancel just that one.
	 */
	ConnectionHelper<Product> connectionHelper;
	Product product;
	ArrayList<Item> arrayList = new ArrayList<Item>();
	/**
	 * The page the next request asks for: it starts at 1, the scroll listener steps it forward, a
	 * failed later page steps it back, and a refresh resets it.
	 */
	int page = 1;
	/**
	 * loadingmore means another page exists and none is in flight. isFinishLoad turns true after
	 * the first response, success or failure, and from then on allows a pull-to-refresh.
	 */
	boolean loadingmore = false, isFinishLoad = false, isLoadPage = true;
	// Set by a failed later page; the user's next scroll, not a relayout, asks for it again.
	boolean isLoadFailed = false;
	/**
	 * Filled from each successful response's total, and set back to 0 when the first page fails.
	 */
	int totalData = 0;
	TinyDB tinyDB;

	@Override
	protected void onResume() {
		super.onResume();
		if (tinyDB == null)
			tinyDB = new TinyDB(this);
		// Clearing this flag keeps ProductsAdapter from finishing this screen after it opens a
		// product.
		tinyDB.putBoolean(StaticVariable.ISINDETAIL, false);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wishlist);

		btnClose = (ImageButton) findViewById(R.id.btn_close);
		btnSearch = (ImageButton) findViewById(R.id.btn_search);
		listProduct = (ListView) findViewById(R.id.list_products);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		layoutSearch = (LinearLayout) findViewById(R.id.layout_search);
		editSearch = (EditText) findViewById(R.id.edit_search);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		((ImageButton) findViewById(R.id.ic_btn_search)).setOnClickListener(this);

		productsAdapter = new ProductsAdapter(WishlistActivity.this, arrayList);
		listProduct.setAdapter(productsAdapter);
		// The footer is added once and hidden; onScroll shows it while a later page loads, and
		// onFinish hides it again.
		footer = getLayoutInflater().inflate(R.layout.layout_progress_footer, null);
		listProduct.addFooterView(footer);
		footer.setVisibility(View.GONE);

		btnClose.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(WishlistActivity.this, R.color.main_color),
				ContextCompat.getColor(WishlistActivity.this, R.color.main_color), ContextCompat.getColor(
						WishlistActivity.this, R.color.main_color), ContextCompat.getColor(WishlistActivity.this,
						R.color.main_color));
		swipeRefreshLayout.setEnabled(false);
		// The refresh spinner runs during the first load, which starts at the end of onCreate;
		// onFinish stops it.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pulls are ignored until a first response has arrived, so a refresh cannot
				// overlap the initial request. Setting page to 1 makes onFinish replace the list
				// rather than append to it.
				if (isFinishLoad) {
					swipeRefreshLayout.setRefreshing(true);
					arrayList = new ArrayList<Item>();
					page = 1;
					loadingmore = false;
					performSearch();
				}
			}
		});
		listProduct.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll retries a failed page. The flag is set again and
				// onScroll is called by hand with the current positions, so the same
				// bottom-of-list test decides.
				if (isLoadFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					isLoadFailed = false;
					loadingmore = true;
					onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is possible only while the first row is at the top, so swiping
				// down further into the list scrolls instead of reloading.
				if (firstVisibleItem == 0)
					swipeRefreshLayout.setEnabled(true);
				else
					swipeRefreshLayout.setEnabled(false);
				// totalItemCount includes the footer row. For example, rows 10 to 14 visible gives
				// 10 + 5 = 15, which equals a count of 15 and so counts as the bottom.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// is the bottom item visible & not loading more already ? Load
				// more !
				if ((lastInScreen == totalItemCount) && (loadingmore)) {
					footer.setVisibility(View.VISIBLE);
					page = page + 1;
					Log.d("load more", "masuk sini gak sih");
					// Clearing the flag before the request keeps repeated onScroll calls from
					// asking for another page. onFinish sets it again, or after a failed page the
					// user's next scroll does.
					loadingmore = false;
					performSearch();
				}
			}
		});
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; other editor actions fall through to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Map<String, String> productParams = new HashMap<String, String>();
					productParams.put("keyword", "" + editSearch.getText().toString());
					FlurryAgent.logEvent("Product_search", productParams);
					// The keyword is handed over through TinyDB; the Intent carries no extras.
					tinyDB.putString(StaticVariable.KEYWORD_SEARCH, editSearch.getText().toString());
					Intent searchIntent = new Intent(WishlistActivity.this, SearchActivity.class);
					startActivity(searchIntent);
					handled = true;
				}
				return handled;
			}
		});
		performSearch();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search bar first, and leaves the screen only when the bar is hidden.
		if (layoutSearch.isShown())
			toogleSearch();
		else
			super.onBackPressed();
	}

	/**
	 * Decides by the bar's current visibility, pairing each slide animation with hiding or showing
	 * the soft keyboard.
	 */
	private void toogleSearch() {
		if (layoutSearch.isShown()) {
			layoutSearch.startAnimation(StaticVariable.selectAnimation(WishlistActivity.this, R.anim.abc_slide_out_top));
			layoutSearch.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
		} else {
			layoutSearch.startAnimation(StaticVariable.selectAnimation(WishlistActivity.this, R.anim.abc_slide_in_top));
			layoutSearch.setVisibility(View.VISIBLE);
			editSearch.requestFocus();
			imm.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the latest request when the screen is destroyed.
		if (connectionHelper != null)
			connectionHelper.cancelRequest();
	}

	/**
	 * The page number goes into the query string, so page 3 asks for URL_MY_WISHLIST?page=3. Each
	 * call replaces connectionHelper and clears isLoadFailed, so a retry starts clean.
	 */
	private void performSearch() {
		isLoadFailed = false;
		connectionHelper = new ConnectionHelper<Product>(WishlistActivity.this, StaticVariable.URL_MY_WISHLIST+"?page="+page, RequesMode.Get, WishlistActivity.this,
				new Product());
		Log.d("URL", StaticVariable.URL_FEATURED_PRODUCTS+"?page="+page);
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
		// The icon inside the search bar also toggles it, which closes the bar when it is open.
		case R.id.ic_btn_search:
			toogleSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinish(Object object) {
		// Every response, success or failure, stops both spinners, hides the footer, re-enables
		// pull-to-refresh and marks the first load as done.
		swipeRefreshLayout.setRefreshing(false);
		progressBar.setVisibility(View.GONE);
		swipeRefreshLayout.setEnabled(true);
		footer.setVisibility(View.GONE);
		isFinishLoad = true;
		if (object == null) {
			Toast.makeText(WishlistActivity.this, getResources()
					.getString(R.string.gagal_memuat_list), Toast.LENGTH_SHORT).show();
			Log.d("onFinish", "gagal parsing");
			// A failed later page steps page back and waits for the user's next scroll, which asks
			// for it again. A failed first page resets all paging state.
			if (page > 1) {
				page--;
				isLoadFailed = true;
			} else {
				page = 1;
				loadingmore = false;
				isLoadPage = true;
				totalData = 0;
			}
		} else {
			product = (Product) object;
			// A response whose success is false changes no list data and leaves loadingmore as it
			// was; onScroll cleared it before the request, so no further page is asked for until a
			// refresh.
			if (product.getSuccess()) {
				int getPage = product.getData().getPage();
				totalData = product.getData().getTotal();
				// The page number in the response, not the local page field, chooses between
				// replacing and appending; a page of 0 or less changes nothing.
				if (getPage == 1) {
					arrayList = product.getData().getItems();
					productsAdapter.updateData(arrayList);
				} else if (getPage > 1) {
					ArrayList<Item> items = product.getData().getItems();
					productsAdapter.addData(items);
				}
				// For example, a total of 45 with 20 items after page 1 sets it true. Once page 3
				// brings the count to 45, it turns false and paging stops.
				loadingmore = (productsAdapter.getCount() >= product.getData().getTotal()) ? false : true;
			}
		}
	}

}
