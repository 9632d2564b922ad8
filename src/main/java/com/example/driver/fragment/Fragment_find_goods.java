/*
 * Tab container for the goods search screen; SubTabsFragment receives the layout, title, tabs and
 * tags, and asks newTabFragment for each tab's content.
 */
package com.example.driver.fragment;

import android.support.v4.app.Fragment;

import com.example.driver.R;

/**
 * 找货: the goods hall, the orders directed at this driver and the subscribed routes.
 */
public class Fragment_find_goods extends SubTabsFragment {

	public Fragment_find_goods() {
		super(R.layout.fragment_find_goods, "找货",
				new int[] { R.id.tab_supply_hall, R.id.tab_orientation_sheet, R.id.tab_subscription_route },
				R.id.find_goods_content,
				new String[] { "supply_hall", "orientation_sheet", "subscription_route" });
	}

	@Override
	protected Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new Fragment_supply_hall();
		case 1:
			return new Fragment_orientation_sheet();
		// Every index other than 0 and 1 builds the subscribed-routes tab.
		default:
			return new Fragment_subscription_route();
		}
	}
}
