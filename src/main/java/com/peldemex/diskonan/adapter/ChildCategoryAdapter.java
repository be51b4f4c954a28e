/*
 * Shows child category items as one text row each, reusing rows through a holder kept in the view
 * tag. A tap stores that item in TinyDB and then starts ProductListActivity with a custom
 * transition, so the store must come first. The context must be an Activity, because the inflater
 * and the transition both come from a cast to one.
 */
package com.peldemex.diskonan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import peldemex.diskonan.database.TinyDB;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.activity.ProductListActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.childcategories.Item;

/**
 * Lists child categories; a tap opens the products of that category.
 */
public class ChildCategoryAdapter extends BaseAdapter {
	Context context;
	ArrayList<Item> categories;
	LayoutInflater inflater;
	TinyDB tinyDB;

	public ChildCategoryAdapter(Context context, ArrayList<Item> categories) {
		this.context = context;
		this.categories = categories;
		this.inflater = ((Activity) context).getLayoutInflater();
		tinyDB = new TinyDB(context);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Item getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Refills the same list object the adapter holds, then tells the ListView to redraw.
	 */
	public void updateData(ArrayList<Item> arrayList) {
		this.categories.clear();
		this.categories.addAll(arrayList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildCategoryHolder holder;
		if (convertView == null) {
			holder = new ChildCategoryHolder();
			convertView = inflater.inflate(R.layout.layout_item_child_category, null);
			holder.txtCategory = (TextView) convertView
					.findViewById(R.id.txt_category);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so findViewById runs only once per
			// inflated row.
			holder = (ChildCategoryHolder) convertView.getTag();
		}

		final Item category = getItem(position);
		holder.txtCategory.setText(category.getName());

		// A new listener is set on every bind, so a recycled row opens the category it now shows,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ProductListActivity reads the category from TinyDB.
				tinyDB.putObject(StaticVariable.CATEGORY_SELECTED, category);

				Intent intent = new Intent(context, ProductListActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.open_next, R.anim.close_main);
			}
		});

		return convertView;
	}

	static class ChildCategoryHolder {
		TextView txtCategory;
	}
}
