/*
 * Drives the 找货 tab of MainActivity: its sub-tabs are child fragments of the fragment tagged "1",
 * shown by tapping the tab_<tag> label and then looked up by tag. main and mainController are
 * built lazily by tab and kept for the test; tests pause the controller before building a detail,
 * route or add screen and resume it to come back. Lists are PullToRefreshListView wrappers: list
 * unwraps the inner ListView, and rowText and footer read rows through its adapter. Each test logs
 * in first, and some stop the server or point Config.SERVER elsewhere to force failures.
 */
package com.example.driver.findgoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.spinnerwheel.AbstractWheel;
import com.example.driver.AppTestCase;
import com.example.driver.Config;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.AddOnlineRouteActivity;
import com.example.driver.activity.MainActivity;
import com.example.driver.activity.RouteActivity;
import com.example.driver.activity.WaybillDetailActivity;
import com.example.driver.model.WaybillAPI;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/**
 * 找货: the goods hall, the directed orders and the subscribed routes, driven from the main
 * screen's first tab against the backend stand-in.
 */
public class FindGoodsTest extends AppTestCase {

	/**
	 * Null until the first tab call; a test sets main to null to force a fresh MainActivity on the
	 * next tab call.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void logIn() {
		login();
	}

	/** Shows the sub-tab with this tag, as its label's tap does, and returns its view. */
	private View tab(String tag) {
		if (main == null) {
			mainController = Robolectric.buildActivity(MainActivity.class).setup();
			main = mainController.get();
		}
		// The label id is looked up from the tag, e.g. "supply_hall" resolves R.id.tab_supply_hall
		// in the app's package.
		click(main.findViewById(main.getResources().getIdentifier("tab_" + tag, "id", main.getPackageName())));
		Fragment findGoods = main.getSupportFragmentManager().findFragmentByTag("1");
		// The child fragment's view exists only once the tab has been shown, so the tap must come
		// before this lookup.
		return findGoods.getChildFragmentManager().findFragmentByTag(tag).getView();
	}

	private Fragment fragment(String tag) {
		return main.getSupportFragmentManager().findFragmentByTag("1").getChildFragmentManager().findFragmentByTag(tag);
	}

	private static ListView list(View screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
	}

	private static void awaitRows(final ListView list, final int count) {
		await(() -> rows(list) == count);
	}

	private static String rowText(ListView list, int position, int id) {
		// getView with a null convertView inflates a fresh row, so the text comes from the
		// adapter's data, not from what is on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String footer(ListView list) {
		// The footer is taken as the adapter's last position and its second child as the status
		// text; a hidden status reads as an empty string.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView text = (TextView) footer.getChildAt(1);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** A finger drag from fromY to toY over the view, slow enough to fling nothing. */
	private static void drag(View view, float fromY, float toY) {
		// Down, then 20 moves 50 ms apart, then up at 1100 ms: slow enough that no fling follows.
		// From 250 to -1500 each move shifts 1750 / 20 = 87.5 pixels.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, MotionEvent.ACTION_MOVE, 10,
					fromY + (toY - fromY) * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1100, MotionEvent.ACTION_UP, 10, toY, 0));
		// Idling the main looper runs what the drag posted, such as a page load set off at the end
		// of the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks province and city on the latest address dialog's wheels and confirms. */
	private static void pickAddress(int province, int city) {
		// The address dialog may not exist yet right after the tap; the wait ends once the latest
		// dialog has the province wheel.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.province) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AbstractWheel) dialog.findViewById(R.id.province)).setCurrentItem(province);
		((AbstractWheel) dialog.findViewById(R.id.city)).setCurrentItem(city);
		click(dialog.findViewById(R.id.tv_ok));
	}

	/** Opens the order detail as a goods row does, with the main screen paused behind it. */
	private WaybillDetailActivity openDetail(String goodsOrderId) {
		// With null, the intent already started by a row tap is used; with an id, the app's
		// redirect is done here with Type 1.
		if (goodsOrderId != null) {
			Bundle bundle = new Bundle();
			bundle.putString("GoodsOrderId", goodsOrderId);
			bundle.putInt("Type", 1);
			YZApplication.getInstance().redirectAndPrameter(WaybillDetailActivity.class, bundle);
		}
		// Pausing main mirrors the app leaving it behind the detail screen; callers resume it to
		// come back.
		mainController.pause();
		final WaybillDetailActivity detail = Robolectric.buildActivity(WaybillDetailActivity.class, nextStarted()).setup().get();
		// The order number label starts with a four-character prefix, so a length over 4 means the
		// detail has loaded.
		await(() -> text(detail, R.id.order_num_tv).length() > 4);
		return detail;
	}

	private static void clickGridItem(Dialog dialog, int gridId, int position) {
		GridView grid = (GridView) dialog.findViewById(gridId);
		// Unlike the null view in choose, the adapter's real item view is passed here.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void supplyHallListsGoodsFilteredByDeparture() {
		ListView list = list(tab("supply_hall"));
		// Five rows unfiltered; province 1, city 0 (上海市 per the asserts) cuts them to 2.
		awaitRows(list, 5);
		click(tab("supply_hall").findViewById(R.id.sta_address_rl));
		pickAddress(1, 0);
		awaitRows(list, 2);
		assertEquals("上海市", text(main, R.id.sta_address).substring(0, 3));
		assertTrue(rowText(list, 0, R.id.route_name).startsWith("上海市"));
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.phone));
		// The row's phone button starts a dial intent for the shipper's number.
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13911110001", dial.getDataString());
	}

	/** Day, departure, "不限" and vehicle requirement: each reloads page 1 with what is chosen. */
	@Test
	public void supplyHallFiltersAreSentAndApplied() {
		View hall = tab("supply_hall");
		ListView list = list(hall);
		awaitRows(list, 5);
		// The day filter alone leaves 3 rows.
		click(hall.findViewById(R.id.day));
		awaitRows(list, 3);
		click(hall.findViewById(R.id.sta_address_rl));
		pickAddress(1, 0);
		// Day and departure together leave 1 row.
		awaitRows(list, 1);
		click(hall.findViewById(R.id.sta_address_rl));
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_unlimited) != null);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_unlimited));
		// 不限 clears only the departure: the label goes back to 出发地 and the count is the day
		// filter's 3 again.
		awaitRows(list, 3);
		assertEquals("出发地", text(main, R.id.sta_address));

		click(hall.findViewById(R.id.model_type_rl));
		Dialog requirements = ShadowDialog.getLatestDialog();
		// sureBtn stays disabled until both a length and a model are chosen.
		assertFalse(requirements.findViewById(R.id.sureBtn).isEnabled());
		clickGridItem(requirements, R.id.commander, 3);
		assertFalse(requirements.findViewById(R.id.sureBtn).isEnabled());
		clickGridItem(requirements, R.id.models, 1);
		click(requirements.findViewById(R.id.sureBtn));
		// The label joins the length and the model with a slash.
		assertEquals("13米/平板车", text(main, R.id.model_type));
		awaitRows(list, 1);
		assertEquals("建材/25吨/13米", rowText(list, 0, R.id.num));
	}

	@Test
	public void supplyHallPagingStopsOnAnEmptyPageAndPullReloadsPageOne() {
		final ListView list = list(tab("supply_hall"));
		awaitRows(list, 5);
		// Dragging up past the end asks for page 2; it comes back empty, the footer says 没有数据啦 and
		// the rows stay at 5.
		drag(list, 250, -1500);
		await(() -> "没有数据啦".equals(footer(list)));
		assertEquals(5, rows(list));

		// Accepting order 101 takes it out of the hall, so the reload below gives 4 rows.
		new WaybillAPI(YZApplication.getInstance()).acceptGoodsOrder("101", null);
		await(() -> "PENDING_SHIPMENT".equals(server.orderStatus("101")));
		// Back to the top, then a pull down.
		drag(list, 0, 1500);
		// The second drag goes to the PullToRefreshListView wrapper, and its pull reloads page 1.
		drag(tab("supply_hall").findViewById(R.id.list), 0, 1500);
		awaitRows(list, 4);
	}

	@Test
	public void supplyHallWithTheServerDownSaysLoadingFailed() {
		// Stopped before the tab is first shown, so the first load already fails.
		server.stop();
		final ListView list = list(tab("supply_hall"));
		await(() -> "加载数据失败".equals(footer(list)));
	}

	@Test
	public void directedOrdersListAndTheSwitchRoundTrip() {
		View sheet = tab("orientation_sheet");
		ListView list = list(sheet);
		awaitRows(list, 2);
		assertEquals("北京市朝阳区望京 → 上海市浦东新区金桥", rowText(list, 0, R.id.route_name));
		click(sheet.findViewById(R.id.state_slipswitch));
		// One tap from the loaded state sends Y.
		await(() -> "Y".equals(server.openDxjd(PHONE)));

		// A new screen shows the saved "Y": one tap turns it off.
		mainController.pause().stop().destroy();
		main = null;
		View again = tab("orientation_sheet");
		awaitRows(list(again), 2);
		click(again.findViewById(R.id.state_slipswitch));
		await(() -> "N".equals(server.openDxjd(PHONE)));
	}

	/** The status request failed: the switch still sends what the user sets. */
	@Test
	public void switchIsSentAfterItsStatusFailedToLoad() {
		// Started on port 0 for a free port and stopped at once, the server leaves a URL nothing
		// answers on; pointing Config.SERVER at it makes the status load fail.
		BackendServer down = BackendServer.start(0);
		down.stop();
		Config.SERVER = down.url();
		View sheet = tab("orientation_sheet");
		await(() -> "加载数据失败".equals(footer(list(sheet))));
		// settle() lets the failed loads finish before the real URL comes back, so only the switch
		// request reaches the server.
		settle();
		Config.SERVER = server.url();
		click(sheet.findViewById(R.id.state_slipswitch));
		await(() -> "Y".equals(server.openDxjd(PHONE)));
	}

	/** A province without cities gives the departure picker nothing to hand on; the filter stays. */
	@Test
	public void provinceWithoutCitiesLeavesTheFilter() throws Exception {
		// Adds a province with an empty children list; pickAddress(3, 0) below selects it.
		reseed(seed -> seed.getAsJsonArray("geo").add(JsonParser.parseString("{\"id\": \"71\", \"name\": \"台湾省\", \"children\": []}")));
		login();
		ListView list = list(tab("supply_hall"));
		awaitRows(list, 5);
		click(tab("supply_hall").findViewById(R.id.sta_address_rl));
		pickAddress(3, 0);
		assertEquals("出发地", text(main, R.id.sta_address));
		assertEquals(5, rows(list));
	}

	/** A scroll to the end while the routes, or a route's goods, load asks for no page of its own. */
	@Test
	public void scrollWhileRoutesOrTheirGoodsLoadAddsNoRows() {
		ListView list = list(tab("subscription_route"));
		awaitRows(list, 1);
		// onResume is called directly so a route reload is under way when the list is scrolled to
		// its end.
		fragment("subscription_route").onResume();
		scrollToEnd(list);
		settle();
		assertEquals(1, rows(list));

		list.performItemClick(null, 0, 0);
		mainController.pause();
		// Only created, not resumed, so the route's goods are still loading when the scroll comes.
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, nextStarted()).create().get();
		ListView goods = ((PullToRefreshListView) route.findViewById(R.id.list)).getRefreshableView();
		scrollToEnd(goods);
		settle();
		assertEquals(1, rows(goods));
	}

	@Test
	public void routeScreenWithoutARouteCloses() {
		YZApplication.getInstance().redirectAndPrameter(RouteActivity.class, new Bundle());
		// With an empty bundle there is no route, and the screen finishes during setup.
		assertTrue(Robolectric.buildActivity(RouteActivity.class, nextStarted()).setup().get().isFinishing());
	}

	@Test
	public void subscribedRoutesAddOneAndOpenItsGoods() {
		View routes = tab("subscription_route");
		ListView list = list(routes);
		awaitRows(list, 1);
		assertEquals("货源数：1", rowText(list, 0, R.id.num));
		click(routes.findViewById(R.id.addBtn));
		mainController.pause();
		final AddOnlineRouteActivity add = Robolectric.buildActivity(AddOnlineRouteActivity.class, nextStarted()).setup().get();
		View sure = add.findViewById(R.id.sureBtn);
		assertFalse(sure.isClickable());
		click(add.findViewById(R.id.delivery_departure_ll));
		// Province 2, city 0 gives 广东省广州市, as the route name below shows.
		pickAddress(2, 0);
		assertFalse(sure.isClickable());
		click(add.findViewById(R.id.delivery_destination_ll));
		pickAddress(1, 0);
		assertTrue(sure.isClickable());
		click(sure);
		await(add::isFinishing);
		// The server now holds 2 routes for PHONE: the one before and the one just added.
		assertEquals(2, server.routeCount(PHONE));

		// Resuming the main screen reloads the routes, with the new route at position 0.
		mainController.resume();
		awaitRows(list, 2);
		assertEquals("广东省广州市 → 上海市", rowText(list, 0, R.id.route_name));
		list.performItemClick(null, 0, 0);
		mainController.pause();
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, nextStarted()).setup().get();
		ListView goods = ((PullToRefreshListView) route.findViewById(R.id.list)).getRefreshableView();
		awaitRows(goods, 1);
		assertEquals("广东省广州市白云区太和镇 → 上海市闵行区莘庄工业区", rowText(goods, 0, R.id.route_name));
	}

	@Test
	public void orderDetailAcceptMakesItAPendingWaybill() {
		ListView list = list(tab("supply_hall"));
		awaitRows(list, 5);
		// The row click starts the detail intent that openDetail(null) then uses.
		list.performItemClick(null, 0, 0);
		final WaybillDetailActivity detail = openDetail(null);
		assertEquals("运单号:GO20240101", text(detail, R.id.order_num_tv));
		assertEquals("状态:待接单", text(detail, R.id.order_status_tv));
		assertEquals("重量/体积:8.5吨/20方", text(detail, R.id.weight_volume_tv));
		click(detail.findViewById(R.id.acceptBtn));
		await(detail::isFinishing);
		assertEquals("接单成功", latestToast());

		mainController.resume();
		ListView pending = list(main.getSupportFragmentManager().findFragmentByTag("2")
				.getChildFragmentManager().findFragmentByTag("pending_payment").getView());
		// The accepted order shows up in the pending list of tab "2", at position 0 of 2 rows.
		awaitRows(pending, 2);
		assertEquals("运单号:GO20240101", rowText(pending, 0, R.id.bill_way_no));
	}

	/** Refuse declines a directed order; on an order already taken both buttons report the server's refusal. */
	@Test
	public void refuseAndAcceptReportTheServersAnswer() {
		tab("orientation_sheet");
		// Order 107 is a directed order that can still be refused.
		final WaybillDetailActivity directed = openDetail("107");
		click(directed.findViewById(R.id.refuseBtn));
		await(directed::isFinishing);
		assertEquals("已拒绝", latestToast());
		assertEquals("REFUSED", server.orderStatus("107"));

		mainController.resume();
		// Order 201 is already PENDING_SHIPMENT, so both buttons get the server's refusal toast
		// and the screen stays open.
		final WaybillDetailActivity taken = openDetail("201");
		click(taken.findViewById(R.id.acceptBtn));
		await(() -> "该订单已不可接单".equals(latestToast()));
		click(taken.findViewById(R.id.refuseBtn));
		await(() -> "该订单不是您的待接定向订单".equals(latestToast()));
		assertFalse(taken.isFinishing());
		assertEquals("PENDING_SHIPMENT", server.orderStatus("201"));
	}
}
