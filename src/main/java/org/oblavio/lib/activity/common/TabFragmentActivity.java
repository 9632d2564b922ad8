/*
 * Builds a screen in code: a content frame above a bottom tab bar. setBottomMenuAndIntent creates
 * one tab view per tag, adds or reuses one fragment per tag and shows only the initial one.
 * startIabIntent later switches tabs by hiding every fragment but the target. mCurrentTag and
 * updateTabs keep the tab views' selected state in step with the visible fragment.
 * setBottomMenuAndIntent must run after onCreate, because it fills mTabBar.
 */
package org.oblavio.lib.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Screen with a bottom tab bar. Every tab's fragment is added up front under the tab's tag; a tab
 * switch only shows one fragment and hides the others.
 */
public class TabFragmentActivity extends FragmentActivity {
	private LinearLayout mTabBar;
	/**
	 * Tag per tab, in tab order; mTabs holds the matching views.
	 */
	private String[] mTags;
	private View[] mTabs;
	/**
	 * Tag of the visible fragment. This class does not save it, so a recreated screen starts again
	 * from initialIndex.
	 */
	private String mCurrentTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		FrameLayout content = new FrameLayout(this);
		// A fixed id lets restored fragments find their container again.
		content.setId(android.R.id.tabcontent);
		// Height 0 with weight 1 lets the frame take all the height the tab bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		mTabBar = new LinearLayout(this);
		mTabBar.setId(android.R.id.tabs);
		mTabBar.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(mTabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/**
	 * Builds the tabs and adds their fragments.
	 *
	 * @param tags         fragment tags, one per tab
	 * @param icons        icon selector per tab (state_selected marks the current tab)
	 * @param labels       label string per tab
	 * @param fragments    fragment class per tab
	 * @param textColorRes colour state list of the labels
	 * @param initialIndex the tab shown first
	 */
	public void setBottomMenuAndIntent(String[] tags, int[] icons, int[] labels, Class[] fragments,
			int textColorRes, int initialIndex) {
		// tags, icons, labels and fragments are read by the same index, so they need the same
		// length, and initialIndex must be a valid index into tags.
		mTags = tags;
		mTabs = new View[tags.length];
		// Removes tabs from an earlier call, so a second call does not append a second row.
		mTabBar.removeAllViews();
		// Converted with the screen density, e.g. 4 dp at density 1.5 becomes 6 px.
		int padding = dp(4);
		for (int i = 0; i < tags.length; i++) {
			// A final copy, so the click listener below captures this tab's tag and not the loop
			// index.
			final String tag = tags[i];
			LinearLayout tab = new LinearLayout(this);
			tab.setOrientation(LinearLayout.VERTICAL);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);

			ImageView icon = new ImageView(this);
			icon.setImageResource(icons[i]);
			tab.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView label = new TextView(this);
			label.setText(labels[i]);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			label.setTextColor(getResources().getColorStateList(textColorRes));
			label.setGravity(Gravity.CENTER);
			tab.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startIabIntent(tag);
				}
			});
			// Width 0 with weight 1 gives each tab an equal share of the bar.
			mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			mTabs[i] = tab;
		}

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < tags.length; i++) {
			// After a restore the fragment is already there under its tag.
			Fragment fragment = manager.findFragmentByTag(tags[i]);
			if (fragment == null) {
				// Fragment.instantiate creates the class by reflection through its public
				// no-argument constructor.
				fragment = Fragment.instantiate(this, fragments[i].getName());
				transaction.add(android.R.id.tabcontent, fragment, tags[i]);
			}
			// show and hide are applied to reused fragments too, so after a restore the initial
			// tab becomes visible again, whatever was shown before.
			if (i == initialIndex) {
				transaction.show(fragment);
			} else {
				transaction.hide(fragment);
			}
		}
		// commitNow runs the transaction before returning, so startIabIntent can find every
		// fragment by its tag right away.
		transaction.commitNow();
		mCurrentTag = tags[initialIndex];
		updateTabs();
	}

	public void setTabBackground(int drawableRes) {
		mTabBar.setBackgroundResource(drawableRes);
	}

	/**
	 * Shows the tab with the given tag. A null or unknown tag keeps the current tab.
	 */
	public void startIabIntent(String tag) {
		// Reselecting the current tab does nothing, and so does a call before
		// setBottomMenuAndIntent, while mTags is still null.
		if (tag == null || mTags == null || tag.equals(mCurrentTag)
				|| !Arrays.asList(mTags).contains(tag)) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		Fragment target = manager.findFragmentByTag(tag);
		FragmentTransaction transaction = manager.beginTransaction();
		// Hiding every other tag, not just the previous one, leaves only the target shown.
		for (String each : mTags) {
			Fragment fragment = manager.findFragmentByTag(each);
			if (fragment != null && fragment != target) {
				transaction.hide(fragment);
			}
		}
		transaction.show(target);
		transaction.commitNow();
		mCurrentTag = tag;
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < mTabs.length; i++) {
			// setSelected on a tab view also selects its icon and label, which drives the
			// state_selected icon drawables and the label colour list.
			mTabs[i].setSelected(mTags[i].equals(mCurrentTag));
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
