/*
 * Exercises PullToRefreshListView and WheelVerticalView inside Robolectric activities. show() lays
 * a widget out full screen, and drag() sends a DOWN, MOVE…, UP touch sequence. The tests then
 * count the widget's listener calls or read its footer views. The main looper is idled after every
 * step so that layout and posted callbacks have run before a check.
 */
package org.oblavio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.spinnerwheel.WheelVerticalView;
import com.common.spinnerwheel.adapters.WheelViewAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull-to-refresh list's callbacks and footer, and the wheel's change listener. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the view full screen in a fresh activity and lays it out. */
	private static <V extends View> V show(V view) {
		// setup() brings the activity to resumed, so the content view is attached to a window. The
		// idle() below then runs its layout.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		idle();
		return view;
	}

	/** A finger put down at the first y, moved through the others and lifted, one second apart. */
	private static void drag(View view, float... ys) {
		long time = 0;
		for (int i = 0; i < ys.length; i++) {
			// The first y is DOWN, the last is UP and any in between are MOVE. For example, (200,
			// 160, 160) is down at 200, move to 160, up at 160.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event uses downTime 0. Event times step 1000, 2000, … ms because time is
			// increased before use, and x stays at 50.
			MotionEvent event = MotionEvent.obtain(0, time += 1000, action, 50, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		idle();
	}

	private static PullToRefreshListView list(int items) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < items; i++) {
			rows.add("row " + i);
		}
		// This activity is only built, not set up. show() places the list into its own set-up
		// activity.
		PullToRefreshListView list = new PullToRefreshListView(Robolectric.buildActivity(Activity.class).get());
		list.setAdapter(new ArrayAdapter<String>(list.getContext(), android.R.layout.simple_list_item_1, rows));
		return show(list);
	}

	@Test
	public void onlyAFullPullDownRefreshes() {
		PullToRefreshListView list = list(3);
		final int[] refreshes = new int[1];
		list.setOnRefreshListener(view -> refreshes[0]++);
		// A pull of 60 px (20 to 80) is too short to refresh, while 380 px (20 to 400) is enough.
		drag(list, 20, 40, 60, 80);
		assertEquals("a short pull does not refresh", 0, refreshes[0]);
		drag(list, 20, 40, 200, 400);
		assertEquals(1, refreshes[0]);
	}

	@Test
	public void scrollingToTheEndReportsTheLastItem() {
		PullToRefreshListView list = list(60);
		final int[] reports = new int[1];
		list.setOnLastItemVisibleListener(() -> reports[0]++);
		ListView rows = list.getRefreshableView();
		// Stopping at row 20 of 60 must not count as reaching the end. Three seconds of looper
		// time let each smooth scroll finish.
		rows.smoothScrollToPosition(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("stopping halfway is no end", 0, reports[0]);
		rows.smoothScrollToPosition(59);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Reaching position 59, the last row, reports exactly once.
		assertEquals(1, reports[0]);
	}

	@Test
	public void footerShowsLoadingWithSpinnerEndTextWithoutAndHidesOnRefreshComplete() {
		PullToRefreshListView list = list(2);
		// Because the list has a footer, the ListView's adapter is a HeaderViewListAdapter around
		// the ArrayAdapter. The footer is its last position, after the two rows.
		HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
		ViewGroup footer = (ViewGroup) wrapped.getView(wrapped.getCount() - 1, null, list.getRefreshableView());
		// In the footer, child 0 is the spinner and child 1 the text.
		View spinner = footer.getChildAt(0);
		TextView text = (TextView) footer.getChildAt(1);
		assertEquals(View.GONE, text.getVisibility());
		// The assertions show the second flag decides the spinner: false keeps it visible, and
		// true (as for "没有数据啦") hides it.
		list.loadingFooterView(true, false, "数据加载中...");
		assertEquals("数据加载中...", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		list.loadingFooterView(true, true, "没有数据啦");
		assertEquals("没有数据啦", text.getText().toString());
		assertEquals(View.GONE, spinner.getVisibility());
		// Completing a refresh hides the footer text again.
		list.onRefreshComplete();
		assertEquals(View.GONE, text.getVisibility());
	}

	@Test
	public void wheelTellsOfAChangeButNotOfTheSameItem() {
		final WheelVerticalView wheel = new WheelVerticalView(Robolectric.buildActivity(Activity.class).get(), null);
		// The wheel has five items, indices 0 to 4, each at least 40 px tall.
		wheel.setViewAdapter(new WheelViewAdapter() {
			public int getItemsCount() {
				return 5;
			}

			public View getItem(int index, View convertView, ViewGroup parent) {
				View row = new View(wheel.getContext());
				row.setMinimumHeight(40);
				return row;
			}
		});
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener((view, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
		show(wheel);
		// A 10 px move is a quarter of a 40 px item, so the wheel settles back and reports
		// nothing.
		drag(wheel, 200, 190, 190);
		assertTrue("a quarter item is no change", changes.isEmpty());
		// A 40 px move up advances exactly one item, reported once as 0>1.
		drag(wheel, 200, 160, 160);
		assertEquals("[0>1]", changes.toString());
		// Setting item 1, the current one, reports nothing. Item 7 is past the five items, also
		// reports nothing and leaves the current item at 1, as the later 1>3 shows.
		wheel.setCurrentItem(1);
		wheel.setCurrentItem(7);
		assertEquals("[0>1]", changes.toString());
		wheel.setCurrentItem(3);
		assertEquals("[0>1, 1>3]", changes.toString());
	}
}
