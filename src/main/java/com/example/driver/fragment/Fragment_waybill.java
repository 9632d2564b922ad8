/*
 * Tab container for the waybill screen, passing SubTabsFragment its layout, title, three tab ids,
 * content container and tags.
 */
package com.example.driver.fragment;

import android.support.v4.app.Fragment;

import com.example.driver.R;

/**
 * 运单: orders waiting for loading, orders on the way and finished orders.
 */
public class Fragment_waybill extends SubTabsFragment {

	public Fragment_waybill() {
		// The tab ids and tags are listed in the same order as the cases below.
		super(R.layout.fragment_waybill, "运单",
				new int[] { R.id.tab_pending_payment, R.id.tab_ing_payment, R.id.tab_completed_payment },
				R.id.waybill_content,
				new String[] { "pending_payment", "ing_payment", "completed_payment" });
	}

	@Override
	protected Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new Fragment_pending_payment();
		case 1:
			return new Fragment_ing_payment();
		default:
			return new Fragment_completed_payment();
		}
	}
}
