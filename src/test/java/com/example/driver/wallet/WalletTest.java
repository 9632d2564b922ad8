/*
 * Checks the wallet list, recharge and withdrawal screens, each reached by clicking through from
 * the my tab of a freshly built main screen. openWallet keeps the main controller and the my tab
 * view in fields, so a test can later resume the main screen and read the balance it reloads.
 * Screens are built from the intent lastStarted returns after a click, with one call before the
 * click so the later read belongs to it. Helpers read rows, the load-more footer and the checked
 * pay types straight from adapter views, and type appends one character at a time so input filters
 * judge each key.
 */
package com.example.driver.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.driver.AppTestCase;
import com.example.driver.Config;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.MainActivity;
import com.example.driver.activity.MyWalletActivity;
import com.example.driver.activity.RechargeActivity;
import com.example.driver.activity.WithdrawalsActivity;
import com.example.driver.model.UserAPI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.Test;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/** The wallet, recharge and withdraw screens, reached from the my tab. */
public class WalletTest extends AppTestCase {

	private ActivityController<MainActivity> main;
	/**
	 * Set by openWallet; withdrawalIsRecordedAndTheScreenCloses reads the refreshed balance from
	 * it.
	 */
	private View myTab;

	/** Logs in, waits for the my tab's user info and opens the wallet from it. */
	private MyWalletActivity openWallet() {
		login();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		myTab = main.get().getSupportFragmentManager().findFragmentByTag("5").getView();
		// The wallet is opened only after the my tab has stored the user info.
		await(() -> UserAPI.getUserInfo(YZApplication.getInstance()) != null);
		lastStarted();
		click(myTab.findViewById(R.id.balance_relate));
		return Robolectric.buildActivity(MyWalletActivity.class, lastStarted()).setup().get();
	}

	/** Opens the screen the wallet's header button starts. */
	private <T extends android.app.Activity> T openFromWallet(Class<T> screen, int button) {
		MyWalletActivity wallet = openWallet();
		lastStarted();
		// Adapter item 0 of the wallet list is the header holding the recharge and withdraw
		// buttons; the button id picks which screen opens.
		click(list(wallet).getAdapter().getView(0, null, list(wallet)).findViewById(button));
		return Robolectric.buildActivity(screen, lastStarted()).setup().get();
	}

	private static ListView list(MyWalletActivity wallet) {
		return ((PullToRefreshListView) wallet.findViewById(R.id.wallet_list)).getRefreshableView();
	}

	/** Title, amount and status of a row, or "placeholder" for the no-records row. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
		// A row whose top block is hidden is the no-records row.
		if (row.findViewById(R.id.relat_top).getVisibility() != View.VISIBLE) {
			return "placeholder";
		}
		return ((TextView) row.findViewById(R.id.title_tv)).getText() + " " + ((TextView) row.findViewById(R.id.price_tv)).getText()
				+ " " + ((TextView) row.findViewById(R.id.state_tv)).getText();
	}

	private static String footer(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString();
	}

	/** Types the text one key at a time, as the keyboard does. */
	private static String type(EditText field, String keys) {
		// Appending each char separately lets a filter reject a single key while earlier ones
		// stay, e.g. "12.345" ends as "12.34".
		for (char key : keys.toCharArray()) {
			field.getText().append(key);
		}
		return field.getText().toString();
	}

	private static void choosePayType(RechargeActivity recharge, int position) {
		ListView types = (ListView) recharge.findViewById(R.id.type_list);
		// The row view is passed with its position used as both position and id.
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
	}

	private static String checkedPayTypes(RechargeActivity recharge) {
		ListView types = (ListView) recharge.findViewById(R.id.type_list);
		StringBuilder checked = new StringBuilder();
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			View row = types.getAdapter().getView(i, null, types);
			// Appends the name of each checked type and "-" for each unchecked one, e.g. "线下支付--"
			// for three types with only the first checked.
			checked.append(((CheckBox) row.findViewById(R.id.select_cb)).isChecked() ? ((TextView) row.findViewById(R.id.name_tv)).getText() : "-");
		}
		return checked.toString();
	}

	@Test
	public void walletShowsBalanceAndRecordsAndOpensRechargeAndWithdraw() {
		MyWalletActivity wallet = openWallet();
		final ListView list = list(wallet);
		assertEquals("1200.50", text(wallet, R.id.wallet));
		// Six seeded records, newest first; adapter position 1 below is the first data row after
		// the header.
		await(() -> rows(list) == 6);
		assertEquals("线下充值 +500.0 处理中", row(list, 0));
		assertEquals("提现 -100.0 充值失败", row(list, 1));
		assertEquals("提现 -399.5 充值成功", row(list, 3));
		View first = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) first.findViewById(R.id.time_tv)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		View header = list.getAdapter().getView(0, null, list);
		lastStarted();
		click(header.findViewById(R.id.online_recharge));
		assertEquals(RechargeActivity.class.getName(), lastStarted().getComponent().getClassName());
		click(header.findViewById(R.id.immediate));
		assertEquals(WithdrawalsActivity.class.getName(), lastStarted().getComponent().getClassName());
	}

	@Test
	public void walletPagesOnScroll() throws Exception {
		// Adds six copies of the first record, ids 7 to 12, for 12 in all; with pages of ten the
		// list shows 10, then 12, then the no-more footer.
		reseed(seed -> {
			JsonArray records = seed.getAsJsonArray("walletRecords");
			for (int i = 7; i <= 12; i++) {
				JsonObject record = records.get(0).getAsJsonObject().deepCopy();
				record.addProperty("id", "" + i);
				records.add(record);
			}
		});
		final ListView list = list(openWallet());
		await(() -> rows(list) == 10);
		scrollToEnd(list);
		await(() -> rows(list) == 12);
		scrollToEnd(list);
		await(() -> "没有数据啦".equals(footer(list)));
		assertEquals(12, rows(list));
	}

	@Test
	public void walletWithoutRecordsShowsOnePlaceholderRow() throws Exception {
		reseed(seed -> {
			for (JsonElement record : seed.getAsJsonArray("walletRecords")) {
				// Moving every record to user "9" leaves the logged-in user with none, so the list
				// holds one placeholder row and the no-more footer.
				record.getAsJsonObject().addProperty("userId", "9");
			}
		});
		MyWalletActivity wallet = openWallet();
		final ListView list = list(wallet);
		await(() -> "没有数据啦".equals(footer(list)));
		assertEquals(1, rows(list));
		assertEquals("placeholder", row(list, 0));
	}

	@Test
	public void offlineRechargeIsRecordedAndLandsOnTheMyTab() {
		RechargeActivity recharge = openFromWallet(RechargeActivity.class, R.id.online_recharge);
		click(recharge.findViewById(R.id.two_hundred_yuan));
		assertEquals("立即充值(200元)", text(recharge, R.id.sureBtn));
		// A preset amount alone does not enable the button; a pay type must be chosen as well.
		assertFalse(recharge.findViewById(R.id.sureBtn).isEnabled());
		choosePayType(recharge, 0);
		assertEquals("线下支付--", checkedPayTypes(recharge));
		assertTrue(recharge.findViewById(R.id.sureBtn).isEnabled());

		lastStarted();
		click(recharge.findViewById(R.id.sureBtn));
		final Intent[] landed = new Intent[1];
		// After the recharge the app starts the main screen; building it from that intent shows
		// the my tab, fragment "5".
		await(() -> (landed[0] = lastStarted()) != null);
		MainActivity home = Robolectric.buildActivity(MainActivity.class, landed[0]).setup().get();
		assertFalse(home.getSupportFragmentManager().findFragmentByTag("5").isHidden());

		final ListView list = list(openWallet());
		// The new offline recharge is the seventh record, listed first as pending.
		await(() -> rows(list) == 7);
		assertEquals("线下充值 +200.0 处理中", row(list, 0));
	}

	@Test
	public void typedAmountPassesTheMoneyFilterAndAPresetReplacesIt() {
		RechargeActivity recharge = openFromWallet(RechargeActivity.class, R.id.online_recharge);
		EditText other = (EditText) recharge.findViewById(R.id.other);
		// The filter keeps at most two decimals, prefixes a leading "." with 0 so ".5" becomes
		// "0.5", and drops a second leading zero so "00" stays "0".
		assertEquals("12.34", type(other, "12.345"));
		assertEquals("立即充值(12.34元)", text(recharge, R.id.sureBtn));
		other.setText("");
		assertEquals("0.5", type(other, ".5"));
		other.setText("");
		assertEquals("0", type(other, "00"));
		// A preset clears any typed amount and sets the button text to its own value.
		click(recharge.findViewById(R.id.fifty_yuan));
		assertEquals("", other.getText().toString());
		assertEquals("立即充值(50元)", text(recharge, R.id.sureBtn));
	}

	@Test
	public void onlyOnePayTypeIsChosenAndAServerRefusalIsShown() {
		RechargeActivity recharge = openFromWallet(RechargeActivity.class, R.id.online_recharge);
		// Choosing type 0 after type 1 unchecks type 1, leaving a single checked type.
		choosePayType(recharge, 1);
		choosePayType(recharge, 0);
		assertEquals("线下支付--", checkedPayTypes(recharge));
		assertEquals("立即充值(0元)", text(recharge, R.id.sureBtn));
		assertFalse("no amount yet", recharge.findViewById(R.id.sureBtn).isEnabled());
		click(recharge.findViewById(R.id.fifty_yuan));
		// Clearing the login after choosing 50 makes the server refuse the order, shown as the
		// "请先登录" toast.
		UserAPI.clearLogin(YZApplication.getInstance());
		click(recharge.findViewById(R.id.sureBtn));
		await(() -> "请先登录".equals(latestToast()));
	}

	@Test
	public void withdrawalIsRecordedAndTheScreenCloses() {
		final WithdrawalsActivity withdraw = openFromWallet(WithdrawalsActivity.class, R.id.immediate);
		assertEquals("1200.50", text(withdraw, R.id.price_tv));
		View submit = withdraw.findViewById(R.id.sureBtn);
		type((EditText) withdraw.findViewById(R.id.price_et), "300");
		type((EditText) withdraw.findViewById(R.id.bank_et), "招商银行");
		type((EditText) withdraw.findViewById(R.id.name_et), "张建国");
		// Submit stays unclickable until all four fields are filled; the account number is the
		// last.
		assertFalse(submit.isClickable());
		type((EditText) withdraw.findViewById(R.id.account_et), "6225880000000000");
		assertTrue(submit.isClickable());
		click(submit);
		await(withdraw::isFinishing);

		// Resuming refetches the user, so the my tab shows 1200.50 - 300 = 900.50.
		main.pause().resume();
		await(() -> "余额:900.50".equals(((TextView) myTab.findViewById(R.id.balance)).getText().toString()));

		lastStarted();
		// The record button still starts the record page, whose url ends with "?userId=1".
		click(withdraw.findViewById(R.id.record_btn));
		assertTrue(lastStarted().getStringExtra("url").endsWith("?userId=1"));
	}

	@Test
	public void withdrawalAmountIsCappedAtTheBalance() {
		WithdrawalsActivity withdraw = openFromWallet(WithdrawalsActivity.class, R.id.immediate);
		EditText amount = (EditText) withdraw.findViewById(R.id.price_et);
		// The key that would push the amount past the 1200.50 balance is rejected, so "1200.51"
		// stops at "1200.50" while "1200.5" is accepted.
		assertEquals("1200.50", type(amount, "1200.51"));
		amount.setText("");
		assertEquals("1200.5", type(amount, "1200.5"));
	}
}
