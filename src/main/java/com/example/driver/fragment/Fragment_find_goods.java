package com.example.driver.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.driver.R;

/**
 * 找货: three sub-tabs, the goods hall, the orders directed at this driver and the subscribed
 * routes. All three are added once, under their tags, and switched by show/hide.
 */
public class Fragment_find_goods extends Fragment implements View.OnClickListener {

	private static final String[] TAGS = { "supply_hall", "orientation_sheet", "subscription_route" };
	private static final String CURRENT_TAB = "currentTab";

	private TextView[] mTabs;
	private Fragment[] mFragments;
	private int mCurrentTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_find_goods, container, false);
		if (savedInstanceState != null) {
			mCurrentTab = savedInstanceState.getInt(CURRENT_TAB);
		}
		initView(mainView);
		return mainView;
	}

	private void initView(View mView) {
		mView.findViewById(R.id.top_btn_left).setVisibility(View.INVISIBLE);
		((TextView) mView.findViewById(R.id.top_title)).setText("找货");
		mView.findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);

		mTabs = new TextView[] { (TextView) mView.findViewById(R.id.tab_supply_hall),
				(TextView) mView.findViewById(R.id.tab_orientation_sheet),
				(TextView) mView.findViewById(R.id.tab_subscription_route) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child fragments survive a recreation in the child manager, so only missing ones
		// are added.
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		mFragments = new Fragment[TAGS.length];
		for (int i = 0; i < TAGS.length; i++) {
			mFragments[i] = fragmentManager.findFragmentByTag(TAGS[i]);
			if (mFragments[i] == null) {
				mFragments[i] = newTabFragment(i);
				transaction.add(R.id.find_goods_content, mFragments[i], TAGS[i]);
			}
		}
		transaction.commit();
		showTab(mCurrentTab);
	}

	private Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new Fragment_supply_hall();
		case 1:
			return new Fragment_orientation_sheet();
		default:
			return new Fragment_subscription_route();
		}
	}

	/**
	 * Shows the sub-tab at index and hides the other two. Its transaction is queued after the one
	 * that adds them.
	 */
	private void showTab(int index) {
		mCurrentTab = index;
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			boolean selected = i == index;
			if (selected) {
				transaction.show(mFragments[i]);
			} else {
				transaction.hide(mFragments[i]);
			}
			mTabs[i].setBackgroundResource(selected ? R.drawable.shape_ed_text : R.drawable.shape_un_text);
			mTabs[i].setTextColor(getResources().getColor(selected ? R.color.color_ffffff : R.color.color_666666));
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_supply_hall:
			showTab(0);
			break;
		case R.id.tab_orientation_sheet:
			showTab(1);
			break;
		case R.id.tab_subscription_route:
			showTab(2);
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_TAB, mCurrentTab);
	}

	/**
	 * MainActivity hands its results to this tab; they go on to the sub-tabs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FragmentManager fragmentManager = getChildFragmentManager();
		for (String tag : TAGS) {
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
