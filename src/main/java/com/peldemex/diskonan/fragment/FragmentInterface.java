/*
 * Declares one callback, setContentVisible, with no arguments and no result.
 */
package com.peldemex.diskonan.fragment;

public interface FragmentInterface {

	void setContentVisible();
}
