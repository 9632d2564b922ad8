/*
 * Contract a wheel uses to count its items and to get one view per index, possibly reusing an
 * earlier view.
 */
package com.common.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items of a wheel.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	/**
	 * The view of the item at index; convertView is an earlier item view that may be reused.
	 */
	View getItem(int index, View convertView, ViewGroup parent);
}
