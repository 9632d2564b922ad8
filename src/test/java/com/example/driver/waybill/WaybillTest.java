/*
 * Drives the main screen's waybill tab in Robolectric against the backend held by AppTestCase as
 * `server`. Setup logs in, builds MainActivity and calls startIabIntent("2"). Each test then opens
 * a sub-tab with list(tag), which reaches the inner ListView through the fragment tagged "2" and
 * its child with the same tag, and reads rows by calling the adapter directly. After a tap, a test
 * awaits a state change: the server's order status or trace-point count, or the entity name
 * TraceAPI keeps. moveTo feeds GPS fixes through the shadow LocationManager, so a running trace
 * has points to upload.
 */
package com.example.driver.waybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.driver.AppTestCase;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.MainActivity;
import com.example.driver.activity.WaybillDetailActivity;
import com.example.driver.model.TraceAPI;
import com.example.driver.model.WaybillAPI;
import com.example.driver.model.entity.PointsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;
import org.robolectric.Robolectric;

/**
 * 运单: the pending, in-progress and completed lists of the main screen's second tab, their row
 * buttons and the location trace they start and stop.
 */
public class WaybillTest extends AppTestCase {

	private MainActivity main;

	/**
	 * Runs before every test, so each one starts logged in on a new MainActivity. The "2" passed
	 * to startIabIntent is the fragment tag that list and fragment look up.
	 */
	@Before
	public void openWaybillTab() {
		login();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.startIabIntent("2");
	}

	/** Shows the sub-tab with this tag, as its label's tap does, and returns its list. */
	private ListView list(String tag) {
		// The label's id is looked up by name, e.g. "tab_pending_payment". A tag must therefore
		// match both a view id name and a child fragment's tag.
		click(main.findViewById(main.getResources().getIdentifier("tab_" + tag, "id", main.getPackageName())));
		// The sub-tab fragment is a child of the fragment tagged "2", so it is found through that
		// fragment's child manager and not through the activity's manager.
		View screen = main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager()
				.findFragmentByTag(tag).getView();
		// getRefreshableView unwraps the pull-to-refresh widget to its ListView. That list's
		// adapter also counts footer views.
		return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
	}

	private Fragment fragment(String tag) {
		return main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * No recycled view is passed, so the row's state comes only from the data at that position.
	 * Tests that need recycling pass an old row themselves.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The adapter counts the list's footer view too, so footers are subtracted to get data rows.
	 * For example, one order plus one footer gives getCount 2, which meets count 1.
	 */
	private static void awaitRows(final ListView list, final int count) {
		await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == count);
	}

	/** A fix of the device at the given time. */
	private static void moveTo(double latitude, double longitude, long millis) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(millis);
		// Elapsed realtime is in nanoseconds, so the millisecond time is multiplied by 1,000,000.
		// For example, 1500 ms becomes 1,500,000,000 ns.
		location.setElapsedRealtimeNanos(millis * 1000000L);
		// simulateLocation on the shadow of the application's LocationManager hands the fix to the
		// listeners registered on that manager.
		LocationManager manager = (LocationManager) YZApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
	}

	@Test
	public void pendingConfirmLoadingStartsTheTraceAndMovesTheOrderOn() {
		ListView pending = list("pending_payment");
		awaitRows(pending, 1);
		View row = row(pending, 0);
		assertEquals("运单号:GO20240201", text(row, R.id.bill_way_no));
		assertEquals("货主:华东物流", text(row, R.id.driver_name));
		assertEquals("运费:4500元", text(row, R.id.freight_price));
		assertEquals("已接单,待装货", text(row, R.id.note));
		assertEquals("确认装货", text(row, R.id.right1_btn));
		// The one tap must do two things. It moves order 201 on the server to HAVE_IN_HAND, and it
		// stores the waybill number as the trace's entity name. Both are checked below.
		click(row.findViewById(R.id.right1_btn));
		// The row leaves the pending list only if the list reloads after the tap succeeds.
		awaitRows(pending, 0);
		assertEquals("HAVE_IN_HAND", server.orderStatus("201"));
		assertEquals("GO20240201", TraceAPI.getEntityName(YZApplication.getInstance()));
		// The in-progress sub-tab lists it when shown, with no pull.
		ListView running = list("ing_payment");
		awaitRows(running, 4);
		assertEquals("运单号:GO20240201", text(row(running, 0), R.id.bill_way_no));

		// A fix taken after loading must reach the server as exactly one point under the waybill
		// number.
		moveTo(31.2, 121.5, System.currentTimeMillis());
		await(() -> server.tracePointCount("GO20240201") == 1);
	}

	/** Only the rows the shipper confirmed carry a working "到达交货"; it ends the order's trace. */
	@Test
	public void inProgressDeliveryStopsTheTrace() throws Exception {
		// The trace is set up by hand: the entity name is saved and mInitTrackUtils is started.
		// The test thus begins in the state a confirmed loading leaves.
		YZApplication app = YZApplication.getInstance();
		new TraceAPI(app).saveEntityName("GO20240203");
		app.mInitTrackUtils.startTrace("GO20240203");
		ListView running = list("ing_payment");
		awaitRows(running, 3);
		// The positions follow the server's in-progress list. Position 0 waits for the shipper, 1
		// is confirmed and shows "到达交货", and 2 is already delivered.
		View confirmed = row(running, 1), delivered = row(running, 2);
		// Bound into a recycled row that showed the button.
		View waiting = running.getAdapter().getView(0, row(running, 1), running);
		assertEquals("已装货,待货主确认装货", text(waiting, R.id.note));
		assertEquals(View.GONE, waiting.findViewById(R.id.right1_btn).getVisibility());
		assertEquals("等待货主确认收货", text(delivered, R.id.note));
		assertEquals(View.VISIBLE, delivered.findViewById(R.id.right1_btn).getVisibility());
		// The delivered row shows its button, but the button has no click listener, so tapping it
		// does nothing.
		assertFalse(delivered.findViewById(R.id.right1_btn).hasOnClickListeners());
		// Rows bound into recycled views take their own state, not the old row's.
		View button = running.getAdapter().getView(2, row(running, 1), running).findViewById(R.id.right1_btn);
		assertFalse(button.hasOnClickListeners());
		button = running.getAdapter().getView(1, row(running, 2), running).findViewById(R.id.right1_btn);
		// Position 1 is rebound into position 2's old view and must come back with its own blue
		// background resource. The adapter therefore has to set the background on every bind, not
		// only in one branch.
		assertEquals(R.drawable.shape_blue_btn, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals("到达交货", text(confirmed, R.id.right1_btn));
		// One point before delivery proves the trace is running. The unchanged count of 1 at the
		// end then shows that delivery stopped it.
		moveTo(31.2, 121.5, System.currentTimeMillis());
		await(() -> server.tracePointCount("GO20240203") == 1);

		click(confirmed.findViewById(R.id.right1_btn));
		await(() -> "ALREADY_DELIVERY".equals(server.orderStatus("203")));
		await(() -> TraceAPI.getEntityName(app) == null);
		// A fix one minute later (+60000 ms) must not be uploaded once the trace is stopped.
		moveTo(31.3, 121.6, System.currentTimeMillis() + 60000);
		// A point that must not arrive cannot be awaited. Instead the test waits a fixed 300 ms,
		// then drains the main looper's posted work before it counts.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.tracePointCount("GO20240203"));
	}

	/** The order moved on elsewhere: the tap gets the server's refusal and the trace goes on. */
	@Test
	public void refusedDeliveryShowsTheServersMessage() {
		new TraceAPI(YZApplication.getInstance()).saveEntityName("GO20240203");
		ListView running = list("ing_payment");
		awaitRows(running, 3);
		View confirmed = row(running, 1);
		// The order is delivered past the list with a null callback. The row on screen still
		// offers "到达交货", but the server's status no longer allows it.
		new WaybillAPI(YZApplication.getInstance()).deliveryGoodsOrder("203", null);
		await(() -> "ALREADY_DELIVERY".equals(server.orderStatus("203")));
		click(confirmed.findViewById(R.id.right1_btn));
		// The toast must carry the server's refusal text as it was sent.
		await(() -> "当前订单状态不能确认到达".equals(latestToast()));
		// After a refusal the entity name stays stored, so the trace is not ended.
		assertEquals("GO20240203", TraceAPI.getEntityName(YZApplication.getInstance()));
	}

	/** A scroll to the end while a list reloads asks for no page of its own, so no row shows twice. */
	@Test
	public void scrollDuringAReloadAddsNoRows() {
		String[] tags = { "pending_payment", "completed_payment" };
		// These are the seeded row counts of each sub-tab (1 pending, 2 completed), paired by
		// index with tags.
		int[] counts = { 1, 2 };
		for (int i = 0; i < tags.length; i++) {
			ListView list = list(tags[i]);
			awaitRows(list, counts[i]);
			// Calling onResume directly starts a reload while the rows are already shown. The
			// scroll to the end right after must not add a page of its own, or 2 completed rows
			// would become 4.
			fragment(tags[i]).onResume();
			scrollToEnd(list);
			settle();
			// The tag is the assertion message, so a failure names the sub-tab.
			assertEquals(tags[i], counts[i], list.getAdapter().getCount() - list.getFooterViewsCount());
		}
	}

	@Test
	public void completedListOpensTheDetailWithoutButtons() {
		ListView done = list("completed_payment");
		awaitRows(done, 2);
		assertEquals("货主已评价", text(row(done, 1), R.id.note));
		// Clicking position 0 starts WaybillDetailActivity. nextStarted supplies that started
		// intent, so the detail is built with the order the list passed, here GO20240205.
		done.performItemClick(null, 0, 0);
		final WaybillDetailActivity detail = Robolectric.buildActivity(WaybillDetailActivity.class, nextStarted()).setup().get();
		// The detail fills in after a request, so the order number is awaited before the status is
		// read without waiting.
		await(() -> "运单号:GO20240205".equals(text(detail, R.id.order_num_tv)));
		assertEquals("状态:待评价", text(detail, R.id.order_status_tv));
		// A completed order gets no action buttons: their whole container, button_ll, is GONE.
		assertEquals(View.GONE, detail.findViewById(R.id.button_ll).getVisibility());
	}

	/**
	 * Turns the callback API into a return value. The callback parses the response's "data" array
	 * into PointsEntity objects and adds them to a final holder list. The method awaits until that
	 * holder is non-empty and then returns its first entry.
	 */
	private static List<PointsEntity> trajectory(String orderNum, long startTime, long endTime) {
		final List<List<PointsEntity>> points = new ArrayList<>();
		new TraceAPI(YZApplication.getInstance()).getOrderTrajectory(orderNum, startTime, endTime,
				new YZApplication.YZResponseCallBack() {
					public void onResponse(JSONObject response) {
						points.add(TraceAPI.parsePointsEntitys(response.optJSONArray("data").toString()));
					}
				});
		await(() -> !points.isEmpty());
		return points.get(0);
	}

	/** The trajectory holds the traced points inside the window; a zero bound is no bound. */
	@Test
	public void trajectoryReturnsThePointsOfTheWindow() {
		// Only the trace is started here, for GO20240202. No entity name is saved.
		YZApplication.getInstance().mInitTrackUtils.startTrace("GO20240202");
		// `now` is in seconds, because locTime and the trajectory window are in seconds. moveTo
		// takes milliseconds, hence the "* 1000" below.
		long now = System.currentTimeMillis() / 1000;
		// There are three fixes: two hours ago, one hour ago and now.
		moveTo(30.1, 120.1, (now - 7200) * 1000);
		moveTo(30.2, 120.2, (now - 3600) * 1000);
		moveTo(30.3, 120.3, now * 1000);
		await(() -> server.tracePointCount("GO20240202") == 3);

		// The window from now-4000 to now-100 holds only the fix at now-3600. The fix at now-7200
		// is before the window and the fix at now is after it.
		List<PointsEntity> window = trajectory("GO20240202", now - 4000, now - 100);
		assertEquals(1, window.size());
		assertEquals(30.2, window.get(0).getLatitude(), 1e-9);
		assertEquals(now - 3600, window.get(0).getLocTime());
		// With 0 for both bounds, all three points come back.
		assertEquals(3, trajectory("GO20240202", 0, 0).size());
		// An order with no recorded points gives an empty list, not an error.
		assertEquals(0, trajectory("GO20240203", 0, 0).size());
	}
}
