/*
 * Shows the child categories of one category id: the copy cached in TinyDB appears at once, then a
 * GET request replaces it and refreshes the cache. newInstance stores the id in the arguments, and
 * onCreateView reads it and binds an empty list to the adapter. onActivityCreated starts the
 * refresh spinner with pull-to-refresh disabled. setData starts the request, and onFinish stops
 * the spinner, enables pulling and sets isFinishLoad so later pulls can reload. The request is
 * cancelled when the view is destroyed.
 */
package com.peldemex.diskonan.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import peldemex.diskonan.connection.ConnectionHelper;
import peldemex.diskonan.connection.RequesMode;
import peldemex.diskonan.connection.RequestListener;
import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.adapter.ChildCategoryAdapter;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.childcategories.ChildCategory;
import model.apique.diskonan.childcategories.Item;

public class FragmentChildCategories extends BaseFragment implements
		RequestListener {

	/**
	 * Argument keys. newInstance writes them and onCreateView reads CATEGORYID back.
	 */
	public static final String CATEGORYID = "CATEGORYID";
	public static final String POSITION = "POSITION";
	ChildCategoryAdapter adapter;
	ListView listCategory;
	ArrayList<Item> arrayList;
	ProgressBar progressBar;
	SwipeRefreshLayout swipeRefreshLayout;
	ConnectionHelper<ChildCategory> connectionHelper;
	ChildCategory category;
	TinyDB tinyDB;
	/**
	 * False while a request is running; onRefresh ignores pulls until onFinish sets it true.
	 */
	boolean isFinishLoad = false;
	int categoryId;

	public static FragmentChildCategories newInstance(int position,
			String categoryId) {
		FragmentChildCategories fragment = new FragmentChildCategories();
		Bundle bdl = new Bundle();
		bdl.putInt(POSITION, position);
		// The id arrives as a String and is stored as an int, so a non-numeric value makes
		// parseInt throw NumberFormatException here.
		bdl.putInt(CATEGORYID, Integer.parseInt(categoryId));
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onFinish touches the views inflated in onCreateView, so a request still in flight is
		// cancelled once those views are gone.
		if (connectionHelper != null)
			connectionHelper.cancelRequest();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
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
		// The spinner runs and pulling is off until the first load ends; onFinish reverses both.
		swipeRefreshLayout.setEnabled(false);
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (isFinishLoad){
							swipeRefreshLayout.setRefreshing(true);
							setData();
						}
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_product2, container,false);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeLayout);
		listCategory = (ListView) view.findViewById(R.id.list_products);
		// getArguments must be non-null, which holds when the fragment is built through
		// newInstance.
		categoryId = getArguments().getInt(CATEGORYID);
		tinyDB = new TinyDB(getActivity());
		arrayList = new ArrayList<Item>();
		adapter = new ChildCategoryAdapter(getActivity(), arrayList);
		listCategory.setAdapter(adapter);
		return view;
	}

	@Override
	public void setData() {
		// The cache key is the request URL plus the id, the same key onFinish writes, so a
		// previous successful result shows before the network answers.
		if (tinyDB.getObject(StaticVariable.URL_LIST_CATEGORIES+categoryId, ChildCategory.class)!=null){
			category = tinyDB.getObject(StaticVariable.URL_LIST_CATEGORIES+categoryId, ChildCategory.class);
			arrayList = category.getData().getItems();
			adapter.updateData(arrayList);
		}
		isFinishLoad = false;
		connectionHelper = new ConnectionHelper<>(getActivity(),
				StaticVariable.URL_LIST_CATEGORIES+categoryId, RequesMode.Get, this,
				new ChildCategory());
		Log.d("URL", StaticVariable.URL_LIST_CATEGORIES+categoryId);
		connectionHelper.execute();
	}

	@Override
	public void onFinish(Object object) {
		swipeRefreshLayout.setRefreshing(false);
		progressBar.setVisibility(View.GONE);
		swipeRefreshLayout.setEnabled(true);
		isFinishLoad = true;
		if (object != null) {
			category = (ChildCategory) object;
			if (category.getSuccess()) {
				arrayList = category.getData().getItems();
				// Only successful responses are cached, and each one overwrites the last.
				tinyDB.putObject(StaticVariable.URL_LIST_CATEGORIES+categoryId, category);
				// An empty result still reaches updateData, so the list is cleared as well as the
				// toast being shown.
				if (arrayList.size() <= 0) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.tidak_ada_data),
							Toast.LENGTH_SHORT).show();
				}
				adapter.updateData(arrayList);
			}
		}
	}

}
