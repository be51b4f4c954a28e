/*
 * Lists categories, each with a name, an image loaded by ImageLoader, and a check mark when
 * FollowedCategoryHelper reports it as followed. Tapping a row follows or unfollows it through the
 * helper, animates the check mark and calls notifyDataSetChanged, so getView redraws each row with
 * the new follow state. UpdateData refills the list object given to the constructor in place, so
 * the caller's list changes too.
 */
package com.peldemex.diskonan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.cachemanagement.FinishLoadImage;
import peldemex.my.component.cachemanagement.ImageLoader;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.helper.FollowedCategoryHelper;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.category.Item;

public class CategoryAdapter extends BaseAdapter {
	Context context;
	ArrayList<Item> categories;
	LayoutInflater inflater;
	TinyDB tinyDB;
	FollowedCategoryHelper helper;
	ImageLoader imgLoader;

	public CategoryAdapter(Context context, ArrayList<Item> categories) {
		this.context = context;
		this.categories = categories;
		// The context must be an Activity; otherwise the cast throws ClassCastException.
		this.inflater = ((Activity) context).getLayoutInflater();
		tinyDB = new TinyDB(context);
		helper = new FollowedCategoryHelper(context);
		imgLoader = new ImageLoader(context);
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
		// Every row reports id 0.
		return 0;
	}
	
	public void UpdateData(ArrayList<Item> arrayList){
		// Clears first, so passing the very list the adapter holds empties it and adds nothing
		// back.
		categories.clear();
		categories.addAll(arrayList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder = null;
		// Views and their children are looked up only when a row is first inflated; recycled rows
		// reuse the holder stored in the tag.
		if (convertView == null) {
			holder = new CategoryHolder();
			convertView = inflater.inflate(R.layout.layout_item_category, null);
			holder.txtCategori = (TextView) convertView
					.findViewById(R.id.txt_category);
			holder.imgCheck = (ImageView) convertView
					.findViewById(R.id.img_check);
			holder.imgCategory = (ImageView) convertView
					.findViewById(R.id.img_category);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_bar);
			convertView.setTag(holder);
		} else
			holder = (CategoryHolder) convertView.getTag();
		final Item category = getItem(position);
		holder.txtCategori.setText(category.getName());
		final CategoryHolder finalHolder = holder;
		imgLoader.DisplayImage(category.getImagePath(), holder.imgCategory,
				new FinishLoadImage() {

					@Override
					public void OnStartLoadImage() {

					}

					@Override
					public void OnFinishLoadImage(int success) {
						// Hides the row's spinner when loading ends, whatever the success code.
						finalHolder.progressBar.setVisibility(View.GONE);
					}
				});
		// The follow state is read once per bind and captured by the click listener. The
		// notifyDataSetChanged call after a tap rebinds the row, so the next tap sees the new
		// state.
		final boolean isFollowed = helper.isFollowed(category);
		if (isFollowed)
			holder.imgCheck.setVisibility(View.VISIBLE);
		else
			holder.imgCheck.setVisibility(View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFollowed) {
					helper.removeFavorite(category);
					finalHolder.imgCheck.startAnimation(StaticVariable
							.selectAnimation(context, R.anim.abc_fade_out));
				} else {
					helper.addFavorite(category);
					finalHolder.imgCheck.startAnimation(StaticVariable
							.selectAnimation(context, R.anim.wave_scale));
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	static class CategoryHolder {
		TextView txtCategori;
		ImageView imgCheck;
		ImageView imgCategory;
		ProgressBar progressBar;
	}
}
