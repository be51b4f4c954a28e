/*
 * Binds a list of Item records to rows that show an image, a description and a formatted date, and
 * routes row clicks by notification type. The list given to the constructor is later changed by
 * addData or updateData, and both refresh the attached view. getView reuses rows through a holder
 * kept in the view tag. On click, the chosen item or image path is stored in tinyDB before the
 * next screen is started.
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
import android.widget.ImageView;
import android.widget.TextView;

import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.cachemanagement.FinishLoadImage;
import peldemex.my.component.cachemanagement.ImageLoader;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.activity.DetailImageActivity;
import com.peldemex.diskonan.activity.DetailProductActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.product.Item;

public class PemberitahuanAdapter extends BaseAdapter {

	Context context;
	ArrayList<Item> arrayList;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	TinyDB tinyDB;

	/**
	 * The context must be an Activity, because it is cast to one here and again for the transition
	 * and finish. The list is kept by reference, so later changes also reach the caller's list.
	 */
	public PemberitahuanAdapter(Context context, ArrayList<Item> data) {
		this.context = context;
		tinyDB = new TinyDB(context);
		this.arrayList = data;
		inflater = ((Activity) context).getLayoutInflater();
		imageLoader = new ImageLoader(context);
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
		this.arrayList.addAll(arrayList);
		notifyDataSetChanged();
	}

	/**
	 * Clears the list and refills the same object rather than swapping the reference.
	 */
	public void updateData(ArrayList<Item> arrayList) {
		this.arrayList.clear();
		this.arrayList.addAll(arrayList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PemberitahuanHolder holder;
		// A null convertView means there is no row to recycle. The new row's views are looked up
		// once and stored in its tag.
		if (convertView == null) {
			holder = new PemberitahuanHolder();

			convertView = inflater.inflate(
					R.layout.layout_item_pemberitahuan, null);

			holder.imgNotification = (ImageView) convertView
					.findViewById(R.id.img_notification);
			holder.txtDescription = (TextView) convertView
					.findViewById(R.id.txt_description);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);

			convertView.setTag(holder);
		} else {
			holder = (PemberitahuanHolder) convertView.getTag();
		}

		final Item item = getItem(position);

		holder.txtDescription.setText(item.getNotificationDescription());

		String date = StaticVariable.convertDate(context,
				item.getNotificationCreatedAt());
		holder.txtDate.setText(date);  

		// Type "product" shows the item's own image, and every other type shows the notification
		// image. The type must not be null, because equals is called on it.
		final String imgPath;
		if (item.getNotificationType().equals("product")) {
			imgPath = item.getImagePath();
		} else {
			imgPath = item.getNotificationImagePath();
		}
		imageLoader.DisplayImage(imgPath, holder.imgNotification,
				new FinishLoadImage() {

					@Override
					public void OnFinishLoadImage(int success) {
					}

					@Override
					public void OnStartLoadImage() {
					}
				});

		// A new listener is set on every bind, so a recycled row opens the item now at its
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is saved under SELECTED_ITEM before the detail screen starts. If the
				// ISINDETAIL flag is true, the current activity is then finished. Types other than
				// product and banner do nothing on click.
				if (item.getNotificationType().equals("product")) {
					tinyDB.putObject(StaticVariable.SELECTED_ITEM, item);
					Intent intent = new Intent(context,
							DetailProductActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.open_next, R.anim.close_main);

					if (tinyDB.getBoolean(StaticVariable.ISINDETAIL)) {
						((Activity) context).finish();
					}
				} else if (item.getNotificationType().equals("banner")) {
					// Stores the notification image path and opens the image screen, without a
					// custom transition and without finishing this activity.
					tinyDB.putString(StaticVariable.IMAGE_SELECTED,
							item.getNotificationImagePath());
					Intent intent = new Intent(context,
							DetailImageActivity.class);
					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	static class PemberitahuanHolder {
		ImageView imgNotification;
		TextView txtDescription;
		TextView txtDate;
	}

}
