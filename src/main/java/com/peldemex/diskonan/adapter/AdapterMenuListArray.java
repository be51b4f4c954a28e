/*
 * Feeds MenuItemInterface rows to a ListView. Each item reports its row type and inflates or
 * reuses its own view, and the two RowType values give the list one recycle pool per kind. Header
 * rows are disabled, so they cannot be selected.
 */
package com.peldemex.diskonan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Drawer menu adapter; each MenuItemInterface builds its own row.
 */
public class AdapterMenuListArray extends ArrayAdapter<MenuItemInterface> {
	private LayoutInflater inflater;

	public enum RowType {
		LIST_ITEM, HEADER_ITEM
	}

	public AdapterMenuListArray(Context context, List<MenuItemInterface> items) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		// This must exceed every ordinal an item returns from getViewType, or ListView recycling
		// breaks.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are labels, not menu entries.
		return getItemViewType(position) != RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(inflater, convertView);
	}
}
