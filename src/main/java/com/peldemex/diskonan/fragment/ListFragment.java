/*
 * Shows a paged product list for one category, ordered by discount descending, filtered by
 * categoryIds when isInDetail is set and by parentCategoryIds otherwise. setData shows the cached
 * first page and requests page 1. getData builds the URL from the current page. onFinish replaces
 * the list and the cache on page 1, appends later pages, moves page to the server's page plus one,
 * and sets loadingmore while rows remain. The scroll listener calls getData when the bottom is
 * reached with loadingmore set, and pull-to-refresh starts over from page 1.
 */
package com.peldemex.diskonan.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.activity.DetailProductActivity;
import com.peldemex.diskonan.adapter.ProductsAdapter;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.product.Item;
import model.apique.diskonan.product.Product;

@SuppressLint("InflateParams")
public class ListFragment extends BaseFragment implements RequestListener {

	public static final String POSITION = "POSITION";
	public static final String ISINDETAIL = "ISINDETAIL";
	public static final String CATEGORYID = "CATEGORYID";
	/**
	 * isFinishLoad is false while a request runs and gates pull-to-refresh. loadingmore is true
	 * only when more rows remain and no page request is pending.
	 */
	boolean isInDetail, isFinishLoad, loadingmore, isLoadPage;
	// Set by a failed later page; the user's next scroll, not a relayout, asks for it again.
	boolean isLoadFailed;
	/**
	 * page is the next page to request, starting at 1. totalData is the total reported by the
	 * server.
	 */
	int position, categoryId, page, totalData;
	ArrayList<Item> arrayList;
	View footer;
	ListView listProduct;
	ProductsAdapter productsAdapter;
	ProgressBar progressBar;
	SwipeRefreshLayout swipeRefreshLayout;
	ConnectionHelper<Product> connectionHelper;
	Product product;
	/**
	 * Query string shared by every page request and by the TinyDB key of the cached first page.
	 */
	String parameter;
	Intent intent;
	TinyDB tinyDB;

	public static ListFragment newInstance(int position, String categoryId,
			boolean isInDetail) {
		ListFragment fragment = new ListFragment();
		Bundle bdl = new Bundle();
		bdl.putInt(POSITION, position);
		bdl.putBoolean(ISINDETAIL, isInDetail);
		bdl.putInt(CATEGORYID, Integer.parseInt(categoryId));
		fragment.setArguments(bdl);

		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		swipeRefreshLayout
				.setColorSchemeColors(
						ContextCompat.getColor(getActivity(),
								R.color.main_color),
						ContextCompat.getColor(getActivity(),
								R.color.main_color),
						ContextCompat.getColor(getActivity(),
								R.color.main_color),
						ContextCompat.getColor(getActivity(),
								R.color.main_color));
		// Unlike the pull spinner, the progress bar shows the first load. Pulling stays off until
		// onFinish enables it.
		swipeRefreshLayout.setEnabled(false);
		swipeRefreshLayout.setRefreshing(false);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (isFinishLoad) {
							swipeRefreshLayout.setRefreshing(true);
							arrayList = new ArrayList<>();
							// With page back at 1, the response has server page 1 and onFinish
							// replaces the list instead of appending to it.
							page = 1;
							// Cleared so a bottom scroll cannot start a second request while the
							// refresh is running.
							loadingmore = false;
							getData();
						}
					}
				});
		listProduct.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new touch drag after a failed page re-arms paging and runs the bottom check at
				// once with the list's current positions.
				if (isLoadFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					isLoadFailed = false;
					loadingmore = true;
					onScroll(view, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is allowed only while the first row is visible, so a downward
				// drag mid-list scrolls instead of refreshing.
				if (firstVisibleItem == 0)
					swipeRefreshLayout.setEnabled(true);
				else
					swipeRefreshLayout.setEnabled(false);
				// The footer counts as a row in totalItemCount. Example: first 10, visible 6,
				// total 16 gives lastInScreen 16, which equals the total, so the list is at the
				// bottom.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen == totalItemCount && loadingmore) {
					// The footer spinner is only shown beneath existing rows.
					if (productsAdapter.getCount() > 0) {
						footer.setVisibility(View.VISIBLE);
					}
					Log.d("load more", "masuk sini gak sih");
					getData();
					// Cleared right away so repeated onScroll calls at the bottom do not start
					// duplicate requests; onFinish sets it again, or after a failed page the user's
					// next scroll does.
					loadingmore = false;
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (connectionHelper != null)
			connectionHelper.cancelRequest();
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		position = getArguments().getInt(POSITION);
		isInDetail = getArguments().getBoolean(ISINDETAIL);
		categoryId = getArguments().getInt(CATEGORYID);
		tinyDB = new TinyDB(getActivity());
		page = 1;
		loadingmore = false;
		isFinishLoad = false;
		isLoadPage = true;
		totalData = 0;
		// isInDetail picks between a direct category filter and a parent category filter.
		if (isInDetail)
			parameter = "?orderBy=diskon&orderByCriteria=desc&categoryIds=" + categoryId;
		else
			parameter = "?orderBy=diskon&orderByCriteria=desc&parentCategoryIds=" + categoryId;
		Log.d("parameter", parameter);
		intent = new Intent(getActivity(), DetailProductActivity.class);
		View view = inflater.inflate(R.layout.fragment_list_product2, container,
				false);
		listProduct = (ListView) view.findViewById(R.id.list_products);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		arrayList = new ArrayList<>();
		productsAdapter = new ProductsAdapter(getActivity(), arrayList);
		listProduct.setAdapter(productsAdapter);
		footer = getActivity().getLayoutInflater().inflate(
				R.layout.layout_progress_footer, null);
		listProduct.addFooterView(footer);
		// Hidden until a later page is loading; onFinish hides it again.
		footer.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void setData() {
		// Acts only before any page has advanced paging; once page is above 1, a call does
		// nothing.
		if (page == 1) {
			// Written only from page 1 responses, so the cache holds the first page for this
			// query.
			if (tinyDB.getObject(StaticVariable.PRODUCTS + parameter, Product.class) != null) {
				product = tinyDB.getObject(StaticVariable.PRODUCTS + parameter, Product.class);
				arrayList = product.getData().getItems();
				productsAdapter.updateData(arrayList);
			}
			getData();
		}
	}

	private void getData() {
		isFinishLoad = false;
		// Cleared so a pending retry is not run again alongside this request.
		isLoadFailed = false;
		connectionHelper = new ConnectionHelper<>(getActivity(),
                StaticVariable.URL_PRODUCTS_BYCATEGORY + parameter + "&page=" + page, RequesMode.Get, this, new Product());
		connectionHelper.execute();
	}

	@Override
	public void onFinish(Object object) {
		swipeRefreshLayout.setRefreshing(false);
		progressBar.setVisibility(View.GONE);
		swipeRefreshLayout.setEnabled(true);
		// Each result, failed or not, ends the footer spinner and re-enables pulling.
		footer.setVisibility(View.GONE);
		isFinishLoad = true;
		if (object == null) {
			Log.d("onFinish", "gagal parsing");
			// A failed later page leaves page unchanged and waits for the user's next scroll, so
			// reaching the bottom retries the same page. A failed first page resets all paging state.
			if (page > 1) {
				isLoadFailed = true;
			} else {
				// loadingmore is false after a failed first page, so no paging happens until a
				// pull refresh or setData starts over.
				page = 1;
				loadingmore = false;
				isLoadPage = true;
				totalData = 0;
			}
		} else {
			product = (Product) object;
			if (product.getSuccess()) {
				totalData = product.getData().getTotal();
				int intPage = product.getData().getPage();
				// The next page comes from the page the server reports, not from the local
				// counter: a reply for page 2 makes the next request page 3.
				page = intPage + 1;
				// The toast only informs. The page-1 branch below still replaces the list, with an
				// empty one when there is no data.
				if (totalData <= 0)
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.produk_tidak_ditemukan),
							Toast.LENGTH_SHORT).show();
				if (intPage == 1) {
					arrayList = product.getData().getItems();
					tinyDB.putObject(StaticVariable.PRODUCTS + parameter, product);
					productsAdapter.updateData(arrayList);
				} else if (intPage > 1) {
					ArrayList<Item> temp = product.getData().getItems();
					productsAdapter.addData(temp);
				}
				// Example: with 20 items per page and a total of 45, two pages give 40 < 45, so
				// paging continues; the third page gives 45 and stops it.
				loadingmore = productsAdapter.getCount() < product.getData().getTotal() ? true : false;
			}
		}
	}

}
