/*
 * Feeds category items to a spinner and shows each category's name. Both the closed view and every
 * drop-down row are freshly inflated from layout_spinner_item. getCount and getItem read the
 * adapter's own arrayList field, which updateData swaps for the new list before notifying.
 */
package com.peldemex.diskonan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldemex.diskonan.R;

import java.util.ArrayList;

import model.apique.diskonan.category.Item;

public class CustomSpinnerAdapter extends ArrayAdapter<Item> {
	Context context;
	private ArrayList<Item> arrayList;
	int textColor;
	LayoutInflater inflater;

	public CustomSpinnerAdapter(Context context, int textViewResourceId,
			ArrayList<Item> arrayList) {
		super(context, textViewResourceId, arrayList);
		this.context = context;
		this.arrayList = arrayList;
		textColor = context.getResources().getColor(R.color.text_color_intro);
		// The context must be an Activity, or the cast throws ClassCastException.
		this.inflater= ((Activity)context).getLayoutInflater() ;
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
		// Ids are positions, so the third item has id 2.
		return position;
	}
	public void updateData(ArrayList<Item> arrayList){
		this.arrayList=arrayList;
		notifyDataSetChanged();
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so a new row is inflated on each call.
		View view = inflater.inflate(R.layout.layout_spinner_item, null);
		TextView txtText = (TextView) view.findViewById(R.id.txt_item);
		txtText.setText(getItem(position).getName());
		return view;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.layout_spinner_item, null);
		TextView txtText = (TextView) view.findViewById(R.id.txt_item);
		txtText.setText(getItem(position).getName());
		return view;
	}
}
