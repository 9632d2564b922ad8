/*
 * Holds a wheel's adapter and current index, and is the only place that changes that index.
 * setViewAdapter and setCurrentItem both end in onItemsChanged, which a subclass implements to
 * redraw. Only setCurrentItem then tells the registered listeners, in the order they were added,
 * the old and new index.
 */
package com.common.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.common.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: items from a {@link WheelViewAdapter}, one of them current. Listeners hear of
 * every change of the current item. Subclasses draw the items and turn gestures into item
 * changes.
 */
public abstract class AbstractWheel extends View {
	protected WheelViewAdapter mViewAdapter;
	protected int mCurrentItemIdx;
	/**
	 * Listeners are called in the order they were added; one added twice hears each change twice.
	 */
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the adapter's items. The current index is kept when the new items still reach it,
	 * otherwise it moves to the last item.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		mViewAdapter = adapter;
		int count = getItemsCount();
		// Example: index 7 with a new adapter of 5 items becomes 4, and with no items it becomes
		// 0. This clamp notifies no listener.
		if (mCurrentItemIdx >= count) {
			mCurrentItemIdx = Math.max(0, count - 1);
		}
		onItemsChanged();
	}

	public int getCurrentItem() {
		return mCurrentItemIdx;
	}

	/**
	 * Makes the item at index current and tells the listeners if it changed. An index outside the
	 * items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == mCurrentItemIdx) {
			return;
		}
		int old = mCurrentItemIdx;
		mCurrentItemIdx = index;
		onItemsChanged();
		// Iterates over a copy, so a listener may add listeners while it is being told of a
		// change.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	protected int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	/**
	 * Called when the adapter or the current item changed.
	 */
	protected abstract void onItemsChanged();
}
