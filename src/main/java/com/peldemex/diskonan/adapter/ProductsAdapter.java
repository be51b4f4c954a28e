/*
 * Binds a list of Item products to rows that show the image, name, store, new price and, only when
 * there is a discount, the struck-through old price and a discount label. The caller's list is
 * kept by reference, and addData and updateData change it in place and refresh the view. getView
 * reuses rows through a holder stored in the view tag. A click saves the product in tinyDB and
 * opens DetailProductActivity.
 */
package com.peldemex.diskonan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import peldemex.diskonan.database.TinyDB;
import peldemex.my.component.cachemanagement.FinishLoadImage;
import peldemex.my.component.cachemanagement.ImageLoader;

import com.peldemex.diskonan.R;
import com.peldemex.diskonan.activity.DetailProductActivity;
import com.peldemex.diskonan.staticpackage.StaticVariable;

import java.util.ArrayList;

import model.apique.diskonan.product.Item;

public class ProductsAdapter extends BaseAdapter {

	ArrayList<Item> products;
	Context context;
	LayoutInflater inflater;
	ImageLoader imgLoader;
	TinyDB tinyDB;

	/**
	 * The context must be an Activity, because it is cast for the inflater and later for the
	 * transition and finish.
	 */
	public ProductsAdapter(Context context, ArrayList<Item> products) {
		this.context = context;
		this.products = products;
		tinyDB = new TinyDB(context);
		inflater = ((Activity) context).getLayoutInflater();
		imgLoader = new ImageLoader(context);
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

	/**
	 * Appends to the end, so the rows already shown keep their positions.
	 */
	public void addData(ArrayList<Item> arrayList) {
		products.addAll(arrayList);
		notifyDataSetChanged();
	}

	public void updateData(ArrayList<Item> arrayList) {
		this.products.clear();
		this.products.addAll(arrayList);
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductHolder holder;
		// The views are looked up only when a row is first inflated, and the holder is kept in the
		// tag for recycled rows.
		if (convertView == null) {
			holder = new ProductHolder();

			convertView = inflater.inflate(R.layout.layout_item_product2, null);
			holder.imgProduct = (ImageView) convertView
					.findViewById(R.id.img_product);
			holder.oldPrice = (TextView) convertView
					.findViewById(R.id.txt_oldprice);
			holder.newPrice = (TextView) convertView
					.findViewById(R.id.txt_newprice);
			holder.productName = (TextView) convertView
					.findViewById(R.id.txt_productname);
			holder.btnLike = (ImageButton) convertView
					.findViewById(R.id.btn_like);
			holder.btnCart = (ImageButton) convertView
					.findViewById(R.id.btn_cart);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_bar);

			holder.txtDiskon = (TextView) convertView
					.findViewById(R.id.txt_diskon);

			holder.txtStoreName = (TextView) convertView
					.findViewById(R.id.txt_storename);

			holder.imgDiscount = (ImageView) convertView
					.findViewById(R.id.img_discount);

			// The strike-through flag is added once at inflation and stays on the view through
			// every later reuse.
			holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);

			convertView.setTag(holder);
		} else {
			holder = (ProductHolder) convertView.getTag();
		}

		final Item product = getItem(position);

		String oldPrice = "";

		// getDiskon must be an integer string, or parseInt throws. The old price is parsed only
		// when the discount is above zero. For example, discount "0" leaves the old price text
		// empty.
		if (Integer.parseInt(product.getDiskon()) > 0) {
			oldPrice = "Rp. "
					+ StaticVariable.priceWithoutDecimal(Double
							.parseDouble(product.getOldPrice()));
		}
		holder.oldPrice.setText(oldPrice);

		// The new price is always parsed, so getNewPrice must hold a number.
		String newPrice = "Rp. "
				+ StaticVariable.priceWithoutDecimal(Double.parseDouble(product
						.getNewPrice()));
		holder.newPrice.setText(newPrice);

		// Concatenating with "" turns a null name into the text "null" rather than passing null.
		String productName = "" + product.getName();
		holder.productName.setText(productName);

		// For discount "25", rab becomes "-25%" and the discount image is shown. For "0", rab
		// stays at two spaces and the image is hidden with GONE.
		String rab = "  ";
		if (Integer.parseInt(product.getDiskon()) > 0) {
			holder.imgDiscount.setVisibility(View.VISIBLE);
			rab = "-" + product.getDiskon() + "%";
		} else {
			holder.imgDiscount.setVisibility(View.GONE);
		}
		holder.txtDiskon.setText(rab);

		// The string resource and the store name are joined by a single space.
		String tersedia = context.getResources().getString(R.string.tersedia_di)
				+ " " + product.getStoreName();
		holder.txtStoreName.setText(tersedia);

		imgLoader.DisplayImage(product.getImagePath(), holder.imgProduct,
				new FinishLoadImage() {

					@Override
					public void OnFinishLoadImage(int success) {
						// The progress bar is hidden when loading finishes, whatever the success
						// value.
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void OnStartLoadImage() {
					}
				});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The product is saved under SELECTED_ITEM before the detail screen starts. When
				// the ISINDETAIL flag is true, the current activity is finished afterwards.
				tinyDB.putObject(StaticVariable.SELECTED_ITEM, product);

				Intent intent = new Intent(context, DetailProductActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.open_next, R.anim.close_main);

				if (tinyDB.getBoolean(StaticVariable.ISINDETAIL)) {
					((Activity) context).finish();
				}
			}
		});

		return convertView;
	}

	static class ProductHolder {
		ImageButton btnLike;
		ImageButton btnCart;
		TextView productName;
		TextView oldPrice;
		TextView newPrice;
		ImageView imgProduct;
		ProgressBar progressBar;
		TextView txtDiskon;
		TextView txtStoreName;
		ImageView imgDiscount;
	}

}
