/*
 * Builds a section title row for AdapterMenuListArray. It reports HEADER_ITEM as its view type and
 * puts the name into a header layout. Because the adapter recycles views by type, any convertView
 * it receives is already a header view.
 */
package com.peldemex.diskonan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peldemex.diskonan.R;

/**
 * Section title row of the menu.
 */
public class MenuHeader implements MenuItemInterface {
	private String name;
	Context context;

	public MenuHeader(String name, Context context) {
		this.name = name;
		this.context = context;
	}

	@Override
	public int getViewType() {
		return AdapterMenuListArray.RowType.HEADER_ITEM.ordinal();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		if (convertView == null)
			view = inflater.inflate(R.layout.layout_menu_header, null);
		else
			view = convertView;
		TextView text = (TextView) view.findViewById(R.id.txt_header);
		text.setText(name);
		return view;
	}

	@Override
	public String getName() {
		return name;
	}

}
