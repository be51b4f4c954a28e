/*
 * Contract for menu list rows: each reports its row type, builds or reuses its own view from a
 * LayoutInflater, and exposes its name.
 */
package com.peldemex.diskonan.adapter;

import android.view.LayoutInflater;
import android.view.View;

public interface MenuItemInterface {

	public int getViewType();

	public View getView(LayoutInflater inflater, View convertView);
	
	public String getName();
}
