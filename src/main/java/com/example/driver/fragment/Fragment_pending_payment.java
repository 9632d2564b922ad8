/*
 * Lists the driver's waybills in the "PENDINGSHIPMENT" state, with the same page-by-page loading
 * as the other lists. A tap on a row opens WaybillDetailActivity with the waybill id. A tap on a
 * row's right1_btn runs a chain: shipmentGoodsOrder asks the server to ship, then startTrack saves
 * the order number through TraceAPI and starts tracing with it, then openTrajectory sends the
 * waybill id. Only after that last call succeeds is the list reloaded from page 1.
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
import com.example.driver.adpter.StateAdapter;
import com.example.driver.model.TraceAPI;
import com.example.driver.model.WaybillAPI;
import com.example.driver.model.entity.WaybillEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.LogUtil;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshBase;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;

public class Fragment_pending_payment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private YZApplication mApp;
	private View mainView;
	private ListView mListView;
	private StateAdapter mStateAdapter;
	private View mLoadView;
	private View mEmptyView;
	private WaybillAPI mWaybillAPI;
	/**
	 * True makes the next response replace the rows, and false makes it append to them.
	 */
	private boolean mIsRefresh;
	/**
	 * True while a page request is out; scrolling to the end asks for no other page meanwhile.
	 */
	private boolean mIsLoading;
	private PullToRefreshListView mPullToRefreshListView;
	private TraceAPI mTraceAPI;

	/**
	 * Next page to request. It is reset to 1 on refresh and raised only after a page that held
	 * rows.
	 */
	private int mPage = 1;
	/**
	 * The waybill whose ship button was tapped last. The chain methods take it as a parameter that
	 * hides this field.
	 */
	private WaybillEntity mWaybillEntity;

	private ArrayList<WaybillEntity> mWaybillEntityList = new ArrayList<WaybillEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both API objects and the view are created only on the first call. Later calls return the
		// cached view.
		if (mainView == null) {
			mApp = YZApplication.getInstance();
			mWaybillAPI = new WaybillAPI(mApp);
			mTraceAPI = new TraceAPI(mApp);
			mainView = inflater.inflate(R.layout.fragment_list, container, false);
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
		mStateAdapter = new StateAdapter(getActivity(), mWaybillEntityList, this);
		mPullToRefreshListView.setAdapter(mStateAdapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts again at page 1 and replaces the rows once the answer
				// arrives.
				mIsRefresh = true;
				mPage = 1;
				getGoodsOrderListPageByUser();
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Skips the call while a page is on its way, so the same mPage is not fetched
				// twice.
				if (mIsLoading) {
					return;
				}
				mPullToRefreshListView.loadingFooterView(true, false, "数据加载中...");
				mIsRefresh = false;
				getGoodsOrderListPageByUser();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads from page 1, which replaces the rows.
		mIsRefresh = true;
		mPage = 1;
		getGoodsOrderListPageByUser();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right1_btn:
			// The button's tag must be the row's WaybillEntity. Any other type throws
			// ClassCastException here.
			mWaybillEntity = (WaybillEntity) view.getTag();
			shipmentGoodsOrder(mWaybillEntity);
			break;
		}
	}

	/**
	 * Each step of the chain continues only when the response has code 0 and a non-null "data".
	 * With code 0 but null data, the chain stops with no message.
	 */
	private void shipmentGoodsOrder(final WaybillEntity mWaybillEntity) {
		mWaybillAPI.shipmentGoodsOrder(mWaybillEntity.getId(), new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				AlertUtil.closeProgressDialog();
				try {
					// Any code but 0 shows the "msg" toast. If "msg" is missing, getString throws and
					// is only logged.
					if (response.has("code") && response.getInt("code") == 0) {
						if (response.has("data") && !response.isNull("data")) {

							// Tracing starts only after the server has accepted the shipment with
							// code 0 and a non-null "data".
							startTrack(mWaybillEntity);
						}
					} else {
						AlertUtil.showToast(getActivity(), response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				AlertUtil.closeProgressDialog();
				AlertUtil.showToast(getActivity(), error.getMessage());
			}
		});
	}

	private void startTrack(final WaybillEntity mWaybillEntity) {
		LogUtil.d("lf", "开始");
		// The order number, not the waybill id, names what is saved and traced. The id is used for
		// both server calls.
		mTraceAPI.saveEntityName(mWaybillEntity.getGoodsOrderNum());
		YZApplication.getInstance().mInitTrackUtils.startTrace(mWaybillEntity.getGoodsOrderNum());
		// openTrajectory is sent right after startTrace, since nothing here checks startTrace's
		// result.
		openTrajectory(mWaybillEntity);
	}

	private void openTrajectory(final WaybillEntity mWaybillEntity) {
		mTraceAPI.openTrajectory(mWaybillEntity.getId(), new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				AlertUtil.closeProgressDialog();
				try {
					if (response.has("code") && response.getInt("code") == 0) {
						if (response.has("data") && !response.isNull("data")) {
							// Reloads from page 1 so that the answer replaces the rows, instead of
							// appending after them.
							mIsRefresh = true;
							mPage = 1;
							getGoodsOrderListPageByUser();
						}
					} else {
						// Shows the server's "msg" for any code but 0. A missing "msg" makes
						// getString throw, and the exception is only logged.
						AlertUtil.showToast(getActivity(), response.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				AlertUtil.closeProgressDialog();
				AlertUtil.showToast(getActivity(), error.getMessage());
			}
		});
	}

	private void getGoodsOrderListPageByUser() {
		// Set before the request so the end-of-list listener skips duplicates. Both callbacks
		// clear it.
		mIsLoading = true;
		// Each request asks only for waybills in the "PENDINGSHIPMENT" state, one page at a time.
		mWaybillAPI.getDriverGoodsOrderListPages(mPage, "PENDINGSHIPMENT", new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				try {
					if (response.has("code")) {
						// Only the presence of "code" is checked. A missing "list" makes
						// getJSONArray throw, which is logged, and leaves the rows unchanged.
						if (response.has("data") && !response.isNull("data")) {
							ArrayList<WaybillEntity> mList = WaybillAPI.parseWaybillEntityEntitys(response.getJSONObject("data").getJSONArray("list").toString());
							// Cleared only after parsing succeeded, so a refresh whose answer
							// fails to parse keeps the old rows.
							if (mIsRefresh) {
								mWaybillEntityList.clear();
							}
							// An empty or null page shows the end-of-data footer and keeps mPage,
							// so the next scroll repeats that page number.
							if (mList != null && mList.size() > 0) {
								mWaybillEntityList.addAll(mList);
								mPage++;
							} else {
								mPullToRefreshListView.loadingFooterView(true, true, "没有数据啦");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Also reached after a parse failure, so an empty list swaps the loading view for
				// the no-data view.
				if (mWaybillEntityList.size() == 0) {
					mPullToRefreshListView.setEmptyView(mEmptyView);
				}
				mStateAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				// On an error, rows already shown stay. The failure footer appears only when the
				// list is empty.
				if (mWaybillEntityList.size() == 0) {
					mPullToRefreshListView.loadingFooterView(true, true, "加载数据失败");
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WaybillEntity mWaybillEntity = (WaybillEntity) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		// Sends the waybill's getId value under "GoodsOrderId", with no Type extra.
		bundle.putString("GoodsOrderId", mWaybillEntity.getId());
		mApp.redirectAndPrameter(WaybillDetailActivity.class, bundle);
	}

}
