/*
 * Shows the wallet balance and a paged list of wallet records in a pull-to-refresh list, with a
 * header that leads to the recharge and withdrawal screens. initView builds the header, adapter
 * and listeners, then asks for the first page. Pulling down resets mPage to 1 and sets mIsRefresh,
 * so the reply replaces the list; reaching the last item requests the current page and appends it.
 * The reply callback shares walletList, mPage and mIsLoading with those listeners, and fills an
 * empty result with one placeholder row.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.adpter.WalletAdapter;
import com.example.driver.model.UserAPI;
import com.example.driver.model.entity.WalletInfoEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshBase;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;

public class MyWalletActivity extends ImmersiveActivity implements View.OnClickListener{
	
	/**
	 * Backs mWalletAdapter directly; each change to it is followed by notifyDataSetChanged in the
	 * response callback.
	 */
	private ArrayList<WalletInfoEntity> walletList = new ArrayList<WalletInfoEntity>();
	private TextView mWalletTv,mOnlineRechargeTv,mImmediateTv;
	private WalletAdapter mWalletAdapter;
	/**
	 * Reused placeholder row, added when the list ends up empty and removed before real entries
	 * are appended.
	 */
	private WalletInfoEntity walletInfoEntity;
	private PullToRefreshListView mPullToRefreshListView;
	private View mEmptyView;
	
	private YZApplication mainApplication;
	
	private UserAPI mUserAPI;
	
	/**
	 * Read in the reply to decide whether walletList is cleared before the page is added: true for
	 * pull-down, false for last-item loads.
	 */
	private boolean mIsRefresh;
	/**
	 * True while a page request is out; scrolling to the end asks for no other page meanwhile.
	 */
	private boolean mIsLoading;
	/**
	 * Next page to request. It advances only when a page brings entries, so an empty page is asked
	 * for again on the next scroll.
	 */
	private int mPage = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		
		mainApplication = (YZApplication) getApplication();
		mUserAPI = new UserAPI(mainApplication);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.top_title)).setText("\u6211\u7684\u94b1\u5305");
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.wallet_list);
		// Inflated with no parent; it carries the balance and the two action buttons and scrolls
		// with the list.
		View topView = LayoutInflater.from(this).inflate(R.layout.item_wallet_heads, null);
		mWalletTv = (TextView) topView.findViewById(R.id.wallet);
		mOnlineRechargeTv = (TextView) topView.findViewById(R.id.online_recharge);
		mImmediateTv = (TextView) topView.findViewById(R.id.immediate);
		mOnlineRechargeTv.setOnClickListener(this);
		mImmediateTv.setOnClickListener(this);
		
		walletInfoEntity = new WalletInfoEntity();
		ListView listView = mPullToRefreshListView.getRefreshableView();
		// Added before setAdapter, which older ListView versions require for header views.
		listView.addHeaderView(topView);
		listView.setHeaderDividersEnabled(false);
		mWalletAdapter = new WalletAdapter(this, walletList);
		mPullToRefreshListView.setAdapter(mWalletAdapter);
		
		// The balance comes from the locally stored user info, not from the wallet request.
		if (UserAPI.getUserInfo(this) != null) {
			mWalletTv.setText(StringUtil.formatMoney(UserAPI.parseUserInfoEntity(UserAPI.getUserInfo(this)).getWalletBalance()));
		}
		
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.list_empty_data, null);
		View loadView = LayoutInflater.from(this).inflate(R.layout.loading, null);
		// Until the first reply, the loading layout stands in for an empty list; the callback
		// swaps in mEmptyView only if the list is still empty.
		listView.setEmptyView(loadView);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsRefresh = true;
				mPage = 1;
				userWalletInfo();
			}
		});
		
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mIsLoading) {
					return;
				}
				mPullToRefreshListView.loadingFooterView(true, false, "\u6570\u636e\u52a0\u8f7d\u4e2d...");
				mIsRefresh = false;
				userWalletInfo();
			}
		});
		
		// The first request uses page 1 with mIsRefresh false; the list is empty, so no clear is
		// needed.
		userWalletInfo();
	}
	
	private void userWalletInfo() {
		// Set before the request so that last-item events during it are ignored.
		mIsLoading = true;
		mUserAPI.getWalletBanlanceListPage(mPage, new YZApplication.YZResponseCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mIsLoading = false;
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				try {
					// Only replies with both code and non-null data are parsed, and the code value
					// itself is not checked. A missing list array throws, is caught, and leaves
					// walletList as it was.
					if (response.has("code") && response.has("data") && !response.isNull("data")) {
						ArrayList<WalletInfoEntity> mList = UserAPI.parseWalletInfoEntitys(response.getJSONObject("data").getJSONArray("list").toString());
						
						if (mIsRefresh)
							walletList.clear();
						
						// For example, if page 1 returns 10 entries they are appended and mPage
						// becomes 2. If page 3 is then empty, the end footer shows and mPage stays
						// 3.
						if (mList != null && mList.size() > 0) {
							// Real entries take the place of the no-records placeholder.
							walletList.remove(walletInfoEntity);
							walletList.addAll(mList);
							mPage++;
						} else {
							mPullToRefreshListView.loadingFooterView(true, true, "\u6ca1\u6709\u6570\u636e\u5566");
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Runs even after a parse failure, so after any reply an empty list shows the
				// placeholder row.
				if (walletList.size() == 0) {
					walletInfoEntity.setEmptydata(1);
					walletList.add(walletInfoEntity);
					mPullToRefreshListView.setEmptyView(mEmptyView);
				}
				mWalletAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mIsLoading = false;
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				// The failure footer appears only when nothing is listed; otherwise the list stays
				// as it was.
				if (walletList.size() == 0)
					mPullToRefreshListView.loadingFooterView(true, true, "\u52a0\u8f7d\u6570\u636e\u5931\u8d25");
			}

			@Override
			public void onLoading() {
				super.onLoading();
				// Opened when the request starts and closed in both onResponse and
				// onErrorResponse.
				showProgressDialog("", "\u83b7\u53d6\u6570\u636e\u4e2d...");
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels the request that was out, so no reply will clear the flag.
		mIsLoading = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_recharge:
			mainApplication.redirect(RechargeActivity.class);
			break;
		case R.id.immediate:
			mainApplication.redirect(WithdrawalsActivity.class);
			break;
		case R.id.top_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
}
