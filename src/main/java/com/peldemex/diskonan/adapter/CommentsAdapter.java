/*
 * Shows comments in a ListView. Each row has the user's image, the user's name with its first
 * letter upper-cased, the comment text and a date formatted by StaticVariable.convertDate. The
 * list passed to the constructor is the backing list, and addData, insertData, removeLast and
 * updateData change it in place, each followed by notifyDataSetChanged.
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
import android.widget.TextView;

import peldemex.my.component.cachemanagement.FinishLoadImage;
import peldemex.my.component.cachemanagement.ImageLoader;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;
import java.util.Locale;

import model.apique.diskonan.comment.Item;

public class CommentsAdapter extends BaseAdapter {
	Context context;
	ArrayList<Item> arrayList;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public CommentsAdapter(Context context, ArrayList<Item> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		// The context must be an Activity, or the cast throws ClassCastException.
		this.inflater = ((Activity) context).getLayoutInflater();
		this.imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Item getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addData(ArrayList<Item> arrayList) {
		// Appends after the existing rows, for a following page of comments.
		this.arrayList.addAll(arrayList);
		notifyDataSetChanged();
	}

	public void insertData(Item item) {
		// New comments go to index 0, so the newest shows at the top.
		arrayList.add(0, item);
		notifyDataSetChanged();
	}

	public void removeLast() {
		// Does nothing on an empty list.
		if (arrayList.size() > 0) {
			arrayList.remove(arrayList.size() - 1);
			notifyDataSetChanged();
		}
	}

	public void updateData(ArrayList<Item> arrayList) {
		// Clears first, so passing the adapter's own list empties it.
		this.arrayList.clear();
		this.arrayList.addAll(arrayList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.layout_item_comment, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtComment = (TextView) convertView
					.findViewById(R.id.txtComment);
			holder.imgUser = (ImageView) convertView
					.findViewById(R.id.img_user);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		Item item = getItem(position);
		// Prefixing "" turns a null path into the text "null" rather than passing null.
		imageLoader.DisplayImage("" + item.getImagePath(), holder.imgUser,
				new FinishLoadImage() {

					@Override
					public void OnStartLoadImage() {

					}

					@Override
					public void OnFinishLoadImage(int success) {
					}
				}, R.drawable.img_user);
		// Upper-cases only the first letter with the default locale, e.g. "user" gives "User". An
		// empty or missing user name shows as an empty name.
		String userName = item.getUserName() == null ? "" : item.getUserName();
		String name = userName.isEmpty() ? userName : userName.substring(0, 1).toUpperCase(Locale.getDefault())
				+ userName.substring(1);
		holder.txtName.setText(name);
		String comment = item.getComment();
		holder.txtComment.setText(comment);
		// Prefixing "" makes a null result from convertDate show as the text "null".
		String date = ""
				+ StaticVariable.convertDate(context, item.getUpdatedAt());
		holder.txtDate.setText(date);
		return convertView;
	}

	static class Holder {
		TextView txtName;
		TextView txtDate;
		TextView txtComment;
		ImageView imgUser;
	}
}
