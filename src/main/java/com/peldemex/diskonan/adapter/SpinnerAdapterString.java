/*
 * Shows a fixed String array in a spinner, using the same single-text layout for the closed view
 * and for the drop-down rows. The count, the items and the ids all come from the array passed to
 * the constructor.
 */
package com.peldemex.diskonan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldemex.diskonan.R;

public class SpinnerAdapterString extends ArrayAdapter<String> {

	Context context;
	String[] arrayList;
	LayoutInflater inflater;

	public SpinnerAdapterString(Context context, int textViewResourceId,
			String[] data) {
		super(context, textViewResourceId, data);
		this.context = context;
		arrayList = data;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrayList.length;
	}

	@Override
	public String getItem(int position) {
		return arrayList[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so position 3 gets id 3.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so no view is reused.
		@SuppressLint("InflateParams")
		View view = inflater.inflate(R.layout.layout_spinner_item, null);

		TextView txtText = (TextView) view.findViewById(R.id.txt_item);
		txtText.setText(getItem(position));
		return view;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Builds the drop-down rows the same way as getView.
		View view = inflater.inflate(R.layout.layout_spinner_item, null);

		TextView txtText = (TextView) view.findViewById(R.id.txt_item);
		txtText.setText(getItem(position));
		return view;
	}

}
