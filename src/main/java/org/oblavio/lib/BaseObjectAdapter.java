/*
 * Abstract list adapter over a list that is kept by reference, not copied, with a view holder base
 * class for subclasses. Subclasses supply getView.
 */
package org.oblavio.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseObjectAdapter extends BaseAdapter {
	protected final String TAG = this.getClass().getSimpleName();
	protected final Context mContext;
	protected final LayoutInflater mInflater;
	protected final MainApplication mApplication;
	protected final ArrayList<? extends Object> mDatas;

	public BaseObjectAdapter(MainApplication application, Context context, ArrayList<? extends Object> datas) {
		mApplication = application;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = datas;
	}

	public BaseObjectAdapter(Context context, ArrayList<? extends Object> datas) {
		// With this constructor mApplication stays null.
		this(null, context, datas);
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows rather than failing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list throws IndexOutOfBoundsException.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow positions, so after an insert or removal the same item gets a different id.
		return position;
	}

	/**
	 * Inner, non-static class, so each holder needs an enclosing adapter instance.
	 */
	public abstract class BaseViewHolder<T> {
		public BaseViewHolder(View convertView) {
		}

		public abstract void setValues(T holder, int position);
	}


}
