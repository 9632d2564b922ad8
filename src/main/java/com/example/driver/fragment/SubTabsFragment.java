/*
 * Hosts a row of sub-tabs under a top bar whose side buttons are hidden and whose title is fixed.
 * onCreateView inflates the layout, restores the chosen index and makes each label a click target.
 * onActivityCreated then finds or creates one child fragment per tag and calls showTab, which
 * attaches the chosen child, detaches the rest and restyles the labels. mCurrentTab is the state
 * these steps share, and it is saved across recreation.
 */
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
 * A main tab made of three sub-tabs: a top bar, a row of tab labels and a frame below. The three
 * sub-tab fragments are added once, under their tags, and switched by attach/detach, so that the
 * shown one puts its view back and resumes.
 */
public abstract class SubTabsFragment extends Fragment implements View.OnClickListener {

	private static final String CURRENT_TAB = "currentTab";

	/**
	 * Layout resource inflated as this fragment's whole view.
	 */
	private final int mLayout;
	private final String mTitle;
	/**
	 * mTabIds, mTags and newTabFragment are matched by index. showTab walks mTags.length and
	 * indexes mTabs with it, so tabIds needs at least as many entries as tags.
	 */
	private final int[] mTabIds;
	/**
	 * Id of the container inside mLayout that the child fragments are added to.
	 */
	private final int mContent;
	private final String[] mTags;

	private TextView[] mTabs;
	private Fragment[] mFragments;
	/**
	 * Index of the shown sub-tab. It starts at 0, the first tab, unless a saved state overrides
	 * it.
	 */
	private int mCurrentTab;

	protected SubTabsFragment(int layout, String title, int[] tabIds, int content, String[] tags) {
		mLayout = layout;
		mTitle = title;
		mTabIds = tabIds;
		mContent = content;
		mTags = tags;
	}

	/** The sub-tab fragment at index. */
	protected abstract Fragment newTabFragment(int index);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View mainView = inflater.inflate(mLayout, container, false);
		if (savedInstanceState != null) {
			// onCreateView runs before onActivityCreated, so the restored index is already set
			// when showTab first reads it.
			mCurrentTab = savedInstanceState.getInt(CURRENT_TAB);
		}
		// INVISIBLE hides the buttons but keeps the space they take in the top bar.
		mainView.findViewById(R.id.top_btn_left).setVisibility(View.INVISIBLE);
		((TextView) mainView.findViewById(R.id.top_title)).setText(mTitle);
		mainView.findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);

		mTabs = new TextView[mTabIds.length];
		for (int i = 0; i < mTabIds.length; i++) {
			mTabs[i] = (TextView) mainView.findViewById(mTabIds[i]);
			mTabs[i].setOnClickListener(this);
		}
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The child fragments survive a recreation in the child manager, so only missing ones
		// are added.
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		mFragments = new Fragment[mTags.length];
		for (int i = 0; i < mTags.length; i++) {
			mFragments[i] = fragmentManager.findFragmentByTag(mTags[i]);
			if (mFragments[i] == null) {
				mFragments[i] = newTabFragment(i);
				transaction.add(mContent, mFragments[i], mTags[i]);
			}
		}
		// commit does not run at once, but showTab's transaction is queued behind this one, so the
		// children exist by the time they are attached or detached.
		transaction.commit();
		showTab(mCurrentTab);
	}

	/**
	 * Attaches the sub-tab at index and detaches the other two. Its transaction is queued after the
	 * one that adds them.
	 */
	private void showTab(int index) {
		mCurrentTab = index;
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		for (int i = 0; i < mTags.length; i++) {
			boolean selected = i == index;
			if (selected) {
				// Detach drops a child's view but keeps the instance in the child manager.
				// Example: index 1 of three attaches mFragments[1] and detaches mFragments[0] and
				// mFragments[2].
				transaction.attach(mFragments[i]);
			} else {
				transaction.detach(mFragments[i]);
			}
			mTabs[i].setBackgroundResource(selected ? R.drawable.shape_ed_text : R.drawable.shape_un_text);
			mTabs[i].setTextColor(getResources().getColor(selected ? R.color.color_ffffff : R.color.color_666666));
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// Every id is compared, and a match calls showTab even when that tab is already shown,
		// which just reapplies the same state.
		for (int i = 0; i < mTabIds.length; i++) {
			if (v.getId() == mTabIds[i]) {
				showTab(i);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView when the fragment is recreated.
		outState.putInt(CURRENT_TAB, mCurrentTab);
	}
}
