/*
 * Shows products for comparison, each with an image, a name, a store, a plain-text description and
 * the new price. When the discount is above zero, a row also shows the struck-through old price
 * and a "-N%" label. Tapping a row stores the item in TinyDB under SELECTED_ITEM, opens
 * DetailProductActivity, and finishes this activity if TinyDB's ISINDETAIL flag is set. addData
 * and updateData change the constructor's list in place.
 */
package com.peldemex.diskonan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spanned;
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
import com.peldemex.diskonan.activity.DetailProductActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.product.Item;

public class CompareAdapter extends BaseAdapter {
	Context context;
	ArrayList<Item> products;
	TinyDB tinyDB;
	LayoutInflater inflater;
	ImageLoader imgLoader;

	public CompareAdapter(Context context, ArrayList<Item> products) {
		this.context = context;
		this.products = products;
		this.tinyDB = new TinyDB(context);
		// The context must be an Activity; the click handler also casts it for the transition and
		// for finish.
		this.inflater = ((Activity) context).getLayoutInflater();
		this.imgLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Item getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addData(ArrayList<Item> arrayList) {
		products.addAll(arrayList);
		notifyDataSetChanged();
	}

	public void updateData(ArrayList<Item> arrayList) {
		products.clear();
		products.addAll(arrayList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductHolder holder = null;
		if (convertView == null) {
			holder = new ProductHolder();
			convertView = inflater.inflate(R.layout.layout_item_compare, null);
			holder.imgProduct = (ImageView) convertView
					.findViewById(R.id.img_product);
			holder.oldPrice = (TextView) convertView
					.findViewById(R.id.txt_oldprice);
			holder.newPrice = (TextView) convertView
					.findViewById(R.id.txt_newprice);
			holder.productName = (TextView) convertView
					.findViewById(R.id.txt_productname);
			holder.txtDiskon = (TextView) convertView
					.findViewById(R.id.txt_diskon);
			holder.txtStoreName = (TextView) convertView
					.findViewById(R.id.txt_storename);
			holder.txtDescription = (TextView) convertView
					.findViewById(R.id.txt_description);
			// The strike-through flag is set once, when the row is created, and recycled rows keep
			// it.
			holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(holder);
		} else
			holder = (ProductHolder) convertView.getTag();
		final Item product = getItem(position);
		// getDiskon must be a whole-number string and the prices must parse as doubles, or parsing
		// throws NumberFormatException. For example, a diskon of "25" shows the old price and
		// "-25%".
		if (Integer.parseInt(product.getDiskon()) > 0) {
			String hargaLama = "Rp. "
					+ StaticVariable.priceWithoutDecimal(Double.parseDouble(
							product.getOldPrice()));
			holder.oldPrice.setVisibility(View.VISIBLE);
			holder.oldPrice.setText(hargaLama);
		} else
			holder.oldPrice.setVisibility(View.GONE);
		// Html.fromHtml drops the markup and toString keeps only the text, so "<b>New</b>" gives
		// "New".
		Spanned isi = Html.fromHtml(product.getDescription());
		holder.txtDescription.setText(isi.toString());
		String newPrice = "Rp. "
				+ StaticVariable.priceWithoutDecimal(Double.parseDouble(
						product.getNewPrice()));
		holder.newPrice.setText(newPrice);
		String productName = "" + product.getName();
		holder.productName.setText(productName);
		// With no discount, the label shows two spaces instead of a percentage.
		String minus = "  ";
		if (Integer.parseInt(product.getDiskon()) > 0)
			minus = "-" + product.getDiskon() + "%";
		holder.txtDiskon.setText(minus);
		String storeName = context.getResources().getString(R.string.tersedia_di)
				+ " " + product.getStoreName();
		holder.txtStoreName.setText(storeName);
		imgLoader.DisplayImage(product.getImagePath(), holder.imgProduct,
				new FinishLoadImage() {

					@Override
					public void OnStartLoadImage() {

					}

					@Override
					public void OnFinishLoadImage(int success) {
					}
				});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The product is handed over through TinyDB under SELECTED_ITEM; the Intent
				// carries no extras.
				tinyDB.putObject(StaticVariable.SELECTED_ITEM, product);
				Intent intent = new Intent(context,
						DetailProductActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.open_next,
						R.anim.close_main);
				// The flag is read after the detail screen has been started. Screens that clear
				// ISINDETAIL in onResume, as WishlistActivity does, stay open.
				if (tinyDB.getBoolean(StaticVariable.ISINDETAIL)) {
					((Activity) context).finish();
				}
			}
		});
		return convertView;
	}

	static class ProductHolder {
		ImageView imgProduct;
		TextView oldPrice;
		TextView newPrice;
		TextView productName;
		TextView txtDiskon;
		TextView txtStoreName;
		TextView txtDescription;
	}
}
