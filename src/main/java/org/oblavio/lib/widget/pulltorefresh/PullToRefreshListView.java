package org.oblavio.lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh ListView. Besides the pull-down refresh it reports when a scroll comes to rest
 * with the last item in sight, and keeps a footer line for "loading more" and end messages.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;
	private View mEmptyView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView listView = getRefreshableView();

		// The footer row collapses to nothing while both its views are gone.
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		footer.addView(mFooterProgress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterText = new TextView(context);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setTextColor(0xff999999);
		mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mFooterText.setVisibility(View.GONE);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		listView.addFooterView(footer, null, false);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is the footer, so the last item is the one before it.
				mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getVisibility() != View.VISIBLE) {
			return true;
		}
		if (listView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = listView.getChildAt(0);
		return first == null || first.getTop() >= listView.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Shows the view in place of the list while the list has no items. The view is moved into
	 * this widget, replacing the previous empty view.
	 */
	public void setEmptyView(View emptyView) {
		if (mEmptyView != null && mEmptyView != emptyView) {
			mRefreshableViewWrapper.removeView(mEmptyView);
		}
		if (emptyView != null && emptyView.getParent() != mRefreshableViewWrapper) {
			ViewParent parent = emptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(emptyView);
			}
			mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		mEmptyView = emptyView;
		((InternalListView) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	/**
	 * Footer line under the last item.
	 *
	 * @param show whether the footer shows at all
	 * @param end  true for a final message (no more data, failure), false while loading (with a
	 *             spinner)
	 * @param text the message
	 */
	public void loadingFooterView(boolean show, boolean end, String text) {
		mFooterText.setText(text);
		mFooterText.setVisibility(show ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(show && !end ? View.VISIBLE : View.GONE);
	}

	/**
	 * Also hides the footer, because the load it announced is over.
	 */
	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		loadingFooterView(false, false, "");
	}

	/**
	 * ListView whose own setEmptyView goes through the widget, so an empty view handed to the list
	 * is shown too.
	 */
	private class InternalListView extends ListView {

		InternalListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
