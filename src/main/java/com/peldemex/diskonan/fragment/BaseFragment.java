/*
 * Fragments extending this base must implement setData.
 */
package com.peldemex.diskonan.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public abstract void setData();
}
