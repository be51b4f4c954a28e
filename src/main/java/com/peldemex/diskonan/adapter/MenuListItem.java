/*
 * A plain menu row holding a label and an icon resource. getView inflates layout_menu_item or
 * reuses convertView, then sets the text and uses the icon as the image view's background. Its row
 * type is the LIST_ITEM ordinal from AdapterMenuListArray.RowType, which sets it apart from rows
 * of other types.
 */
package com.peldemex.diskonan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldemex.diskonan.R;

public class MenuListItem implements MenuItemInterface {
	private String label;
	private int icon;
	Context context;

	public MenuListItem(String text, int icon, Context context) {
		this.label = text;
		this.icon = icon;
		this.context = context;
	}

	/**
	 * Sets the same three fields as the first constructor.
	 */
	public MenuListItem(String text, int icon, Context context,
			boolean isUserImage) {
		this.label = text;
		this.icon = icon;
		this.context = context;
	}

	@Override
	public int getViewType() {
		return AdapterMenuListArray.RowType.LIST_ITEM.ordinal();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		// A reused convertView must come from layout_menu_item, since both child views are looked
		// up by id on it.
		if (convertView == null)
			view = inflater.inflate(R.layout.layout_menu_item, null);
		else
			view = convertView;
		ImageView iconList = (ImageView) view.findViewById(R.id.list_content1);
		TextView text = (TextView) view.findViewById(R.id.list_content2);		
		text.setText(label);
		// The icon is set as the background, not as the image content.
		iconList.setBackgroundResource(icon);
		return view;
	}

	@Override
	public String getName() {
		return label;
	}

}
