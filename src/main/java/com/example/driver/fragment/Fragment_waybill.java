package com.example.driver.fragment;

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
 * 运单: three sub-tabs, orders waiting for loading, orders on the way and finished orders. All
 * three are added once, under their tags, and switched by show/hide.
 */
public class Fragment_waybill extends Fragment implements View.OnClickListener {

	private static final String[] TAGS = { "pending_payment", "ing_payment", "completed_payment" };
	private static final String CURRENT_TAB = "currentTab";

	private TextView[] mTabs;
	private Fragment[] mFragments;
	private int mCurrentTab;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_waybill, container, false);
		if (savedInstanceState != null) {
			mCurrentTab = savedInstanceState.getInt(CURRENT_TAB);
		}
		initView(mainView);
		return mainView;
	}

	private void initView(View mView) {
		mView.findViewById(R.id.top_btn_left).setVisibility(View.INVISIBLE);
		((TextView) mView.findViewById(R.id.top_title)).setText("运单");
		mView.findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);

		mTabs = new TextView[] { (TextView) mView.findViewById(R.id.tab_pending_payment),
				(TextView) mView.findViewById(R.id.tab_ing_payment),
				(TextView) mView.findViewById(R.id.tab_completed_payment) };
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
				transaction.add(R.id.waybill_content, mFragments[i], TAGS[i]);
			}
		}
		transaction.commit();
		showTab(mCurrentTab);
	}

	private Fragment newTabFragment(int index) {
		switch (index) {
		case 0:
			return new Fragment_pending_payment();
		case 1:
			return new Fragment_ing_payment();
		default:
			return new Fragment_completed_payment();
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
		case R.id.tab_pending_payment:
			showTab(0);
			break;
		case R.id.tab_ing_payment:
			showTab(1);
			break;
		case R.id.tab_completed_payment:
			showTab(2);
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_TAB, mCurrentTab);
	}
}
