/*
 * Lists goods orders page by page with the same refresh and append cycle as the other lists.
 * Resume and pull-down reload page 1 into mGoodsOrderList, reaching the last row appends the next
 * page, and tapping a row opens WaybillDetailActivity with the order id and Type 1. It also drives
 * an on/off switch whose value is kept in stateSwitch as "Y" or "N". initView asks the server for
 * the current switch value once. Only after that request answers, with success or error, does
 * initActivitySwitch set the switch and attach the listener that sends each toggle through
 * pushSwitch, which turns it back when the server refuses.
 */
package com.example.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.WaybillDetailActivity;
import com.example.driver.adpter.GoodsOrderAdapter;
import com.example.driver.model.SupplyOfGoodsAPI;
import com.example.driver.model.entity.GoodsOrderEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.widget.SlipSwitch;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshBase;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;

public class Fragment_orientation_sheet extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private YZApplication mApp;
	private View mainView;
	private ListView mListView;
	private GoodsOrderAdapter mGoodsOrderAdapter;
	private View mLoadView;
	private View mEmptyView;
	private SupplyOfGoodsAPI mSupplyOfGoodsAPI;
	/**
	 * True makes the next response replace the rows, and false makes it append to them.
	 */
	private boolean mIsRefresh;
	/**
	 * True while a page request is out; scrolling to the end asks for no other page meanwhile.
	 */
	private boolean mIsLoading;
	private PullToRefreshListView mPullToRefreshListView;
	private SlipSwitch mStateSlipSwitch;

	/**
	 * Next page to request. It is reset to 1 on refresh and raised only after a page that held
	 * rows.
	 */
	private int mPage = 1;

	private ArrayList<GoodsOrderEntity> mGoodsOrderList = new ArrayList<GoodsOrderEntity>();

	/**
	 * Only the exact string "Y" shows the switch as on. "N", null or any other value the server
	 * returns shows it as off.
	 */
	private String stateSwitch = "N";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View, API object and switch request are set up only on the first call. Later calls
		// return the cached view, so getOpenDxjdStatus is not asked again.
		if (mainView == null) {
			mApp = YZApplication.getInstance();
			mSupplyOfGoodsAPI = new SupplyOfGoodsAPI(mApp);
			mainView = inflater.inflate(R.layout.fragment_orientation_sheet, container, false);
			initView(mainView);
		}
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View mView) {
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.list);
		mStateSlipSwitch = (SlipSwitch) mView.findViewById(R.id.state_slipswitch);

		mPullToRefreshListView.setOnItemClickListener(this);

		/* 绑定控件 */
		mListView = mPullToRefreshListView.getRefreshableView();

		/* 加载中 */
		mLoadView = View.inflate(getActivity(), R.layout.loading, null);
		// The loading view stands in as the empty view until a response leaves the list empty.
		mListView.setEmptyView(mLoadView);

		/* 无数据 */
		mEmptyView = View.inflate(getActivity(), R.layout.list_empty_data, null);

		/* 绑定适配器 */
		mGoodsOrderAdapter = new GoodsOrderAdapter(getActivity(), mGoodsOrderList);
		mPullToRefreshListView.setAdapter(mGoodsOrderAdapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts again at page 1 and replaces the rows once the answer
				// arrives.
				mIsRefresh = true;
				mPage = 1;
				getGoodsOrderList();
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Skips the call while a page is already on its way, so the same mPage is not
				// fetched twice.
				if (mIsLoading) {
					return;
				}
				mPullToRefreshListView.loadingFooterView(true, false, "数据加载中...");
				mIsRefresh = false;
				getGoodsOrderList();
			}
		});

		mStateSlipSwitch.setImageResource(R.drawable.switch_actived, R.drawable.switch_disabled, R.drawable.switch_thumb);
		// Runs once with the view. No switch listener exists until this request is answered, so
		// toggles made before then are never sent.
		getOpenDxjdStatus();

	}

	private void initActivitySwitch() {
		// The visible state is set before the listener is attached, from the value the server
		// returned or the default "N".
		if ("Y".equals(stateSwitch)) {
			mStateSlipSwitch.setSwitchState(true);
		} else {
			mStateSlipSwitch.setSwitchState(false);
		}
		mStateSlipSwitch.setOnSwitchListener(new SlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					stateSwitch = "Y";
				} else {
					stateSwitch = "N";
				}
				// Sent immediately on every toggle. An error or a non-zero code turns the switch
				// and stateSwitch back.
				pushSwitch(stateSwitch);
			}
		});
	}

	private void pushSwitch(String mStateSwitchStr) {
		mSupplyOfGoodsAPI.switchOpenDxjd(mStateSwitchStr, new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				AlertUtil.closeProgressDialog();
				try {
					if (response.has("code") && response.getInt("code") != 0) {
						// Restores the opposite of what was sent. Sending "Y" and getting code 1
						// sets stateSwitch to "N" and shows the switch off. A response with no
						// "code" counts as accepted, and the switch is left as toggled.
						stateSwitch = "Y".equals(mStateSwitchStr) ? "N" : "Y";
						mStateSlipSwitch.setSwitchState("Y".equals(stateSwitch));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				AlertUtil.closeProgressDialog();
				// A network error turns the switch back the same way as a non-zero code.
				stateSwitch = "Y".equals(mStateSwitchStr) ? "N" : "Y";
				mStateSlipSwitch.setSwitchState("Y".equals(stateSwitch));
			}
		});

	}

	private void getOpenDxjdStatus() {
		mSupplyOfGoodsAPI.getOpenDxjdStatus(new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				AlertUtil.closeProgressDialog();
				try {
					if (response.has("code")) {
						int code = response.getInt("code");
						// Only code 0 applies the server value. Any other code, or a missing
						// "data" that makes getString throw, leaves the switch at its default.
						if (code == 0) {
							stateSwitch = response.getString("data");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The switch works whatever the answer, so later toggles are sent.
				initActivitySwitch();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				AlertUtil.closeProgressDialog();
				initActivitySwitch();
			}
		});
	}

	private void getGoodsOrderList() {
		// Set before the request so the end-of-list listener skips duplicates. Both callbacks
		// clear it.
		mIsLoading = true;
		mSupplyOfGoodsAPI.getGoodsOrderList(mPage, new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				try {
					// Only the presence of "code" is checked. A missing "list" makes getJSONArray
					// throw, which is logged, and leaves the rows as they were.
					if (response.has("code")) {
						if (response.has("data") && !response.isNull("data")) {
							ArrayList<GoodsOrderEntity> mList = SupplyOfGoodsAPI.parseGoodsOrderEntitys(response.getJSONObject("data").getJSONArray("list").toString());
							// Cleared only once parsing succeeded, so a refresh whose answer fails
							// to parse keeps the old rows.
							if (mIsRefresh) {
								mGoodsOrderList.clear();
							}
							// An empty or null page shows the end-of-data footer and keeps mPage,
							// so the next scroll asks for the same page again.
							if (mList != null && mList.size() > 0) {
								mGoodsOrderList.addAll(mList);
								mPage++;
							} else {
								mPullToRefreshListView.loadingFooterView(true, true, "没有数据啦");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Also reached after a parse failure, replacing the loading view with the no-data
				// view when nothing is listed.
				if (mGoodsOrderList.size() == 0) {
					mPullToRefreshListView.setEmptyView(mEmptyView);
				}
				mGoodsOrderAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				// On an error, rows already shown stay. The failure footer appears only when the
				// list is empty.
				if (mGoodsOrderList.size() == 0) {
					mPullToRefreshListView.loadingFooterView(true, true, "加载数据失败");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from page 1, which replaces the rows.
		mIsRefresh = true;
		mPage = 1;
		getGoodsOrderList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read as a GoodsOrderEntity. Its getGoodsOrderId value and Type 1 are passed
		// to WaybillDetailActivity.
		GoodsOrderEntity mGoodsOrderEntity = (GoodsOrderEntity) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString("GoodsOrderId", mGoodsOrderEntity.getGoodsOrderId());
		bundle.putInt("Type", 1);
		mApp.redirectAndPrameter(WaybillDetailActivity.class, bundle);
	}

}
