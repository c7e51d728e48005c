/*
 * Backs the wheel with an array: the count is the array length and each item's text is
 * String.valueOf of its element.
 */
package com.dorrotec.qiming.wheel;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
