/*
 * Callback that reports the index whose image has finished loading.
 */
package com.library.cachemanagement;

public interface FinishLoadImage {
	public void OnFinishLoadImage(int index);
}
