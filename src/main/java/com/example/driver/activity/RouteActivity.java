/*
 * Shows a paged list of goods orders for one route taken from the application bundle, with the
 * route's start and end as the title. Each request asks SupplyOfGoodsAPI for page mPage, filtered
 * by the route's start and end province and city ids. Pulling down resets to page 1 and replaces
 * the rows, while reaching the last item appends the next page; mIsRefresh tells the shared reply
 * handler which of the two to do. Tapping a row opens WaybillDetailActivity for that order.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.adpter.GoodsOrderAdapter;
import com.example.driver.model.SupplyOfGoodsAPI;
import com.example.driver.model.entity.AppointRouteEntity;
import com.example.driver.model.entity.GoodsOrderEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshBase;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;

public class RouteActivity extends ImmersiveActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private YZApplication mainApplication;
	private SupplyOfGoodsAPI mSupplyOfGoodsAPI;
	private AppointRouteEntity mAppointRouteEntity;
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View mEmptyView;	// 没数据时候的状态
	private View mLoadView;
	/**
	 * Set by whichever gesture sent the request and read when its reply arrives, to decide whether
	 * the old rows are cleared.
	 */
	private boolean mIsRefresh;
	/**
	 * True while a page request is out; scrolling to the end asks for no other page meanwhile.
	 */
	private boolean mIsLoading;
	/**
	 * One-based page to ask for next; pull-down resets it to 1 and only a page that brings rows
	 * raises it. Example: after pages 1 and 2 both return rows it is 3, and an empty page 3 leaves
	 * it at 3.
	 */
	private int mPage = 1;
	private GoodsOrderAdapter mGoodsOrderAdapter;
	/**
	 * The adapter shows this same list, so it is changed in place and then notifyDataSetChanged is
	 * called.
	 */
	private ArrayList<GoodsOrderEntity> mGoodsOrderEntityList = new ArrayList<GoodsOrderEntity>();
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);

		mainApplication = (YZApplication) getApplication();
		mSupplyOfGoodsAPI = new SupplyOfGoodsAPI(mainApplication);
		Bundle bundle = mainApplication.getBundle();
		if (null != bundle) {
			mAppointRouteEntity = (AppointRouteEntity) bundle.getSerializable("AppointRouteEntity");
		}
		// The list is the route's goods: with no route there is nothing to show.
		if (mAppointRouteEntity == null) {
			finish();
			return;
		}

		initView();
	}

	private void initView() {
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
		TextView top_titleTv = (TextView) findViewById(R.id.top_title);
		if (mAppointRouteEntity != null) {
			top_titleTv.setText(mAppointRouteEntity.getStaInfo() + " → " + mAppointRouteEntity.getEndInfo());
		}
		// 初始化下拉刷新
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mPullToRefreshListView.setOnItemClickListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();

		mLoadView = View.inflate(this, R.layout.loading, null);
		// The loading view stands as the empty view while the first request is out; the reply
		// swaps in mEmptyView if the list is still empty.
		mListView.setEmptyView(mLoadView);
		
		mEmptyView = View.inflate(this, R.layout.list_empty_data, null);
		mGoodsOrderAdapter = new GoodsOrderAdapter(this, mGoodsOrderEntityList);
		mPullToRefreshListView.setAdapter(mGoodsOrderAdapter);
		// 下拉刷新
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsRefresh = true;
				mPage = 1;
				getGoodsOrderList();
			}
		});
		// 滑到底部加载下一页
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mIsLoading) {
					return;
				}
				mPullToRefreshListView.loadingFooterView(true, false, "数据加载中...");
				mIsRefresh = false;
				getGoodsOrderList();
			}
		});
		// The first load uses page 1 with mIsRefresh false, which needs no clearing because the
		// list starts empty.
		getGoodsOrderList();
	}

	private void getGoodsOrderList() {
		mIsLoading = true;
		mSupplyOfGoodsAPI.goodsOrderList(mPage, mAppointRouteEntity.getStaProvinceId(), mAppointRouteEntity.getStaCityId(), mAppointRouteEntity.getEndProvinceId(),
			mAppointRouteEntity.getEndCityId(), "", "", false, new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mIsLoading = false;
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				try {
					// Rows are read from data.list only when data is present and not null; any
					// parse error is printed and skipped.
					if (response.has("code") && response.has("data") && !response.isNull("data")) {
						final ArrayList<GoodsOrderEntity> mList = SupplyOfGoodsAPI.parseGoodsOrderEntitys(response.getJSONObject("data").getJSONArray("list").toString());
						// Clearing comes after the parse, so a refresh whose reply fails to parse
						// keeps the rows already shown.
						if (mIsRefresh)
							mGoodsOrderEntityList.clear();
						if (mList != null && mList.size() > 0) {
							mGoodsOrderEntityList.addAll(mList);
							mPage++;
						} else {
							// An empty page shows the no-more-data footer.
							mPullToRefreshListView.loadingFooterView(true, true, "没有数据啦");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mGoodsOrderEntityList.size() == 0) {
					mPullToRefreshListView.setEmptyView(mEmptyView);
				}
				mGoodsOrderAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mIsLoading = false;
				closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				// The error footer appears only when nothing is listed; otherwise the rows already
				// shown stay as they were.
				if (mGoodsOrderEntityList.size() == 0) {
					mPullToRefreshListView.loadingFooterView(true, true, "加载数据失败");
				}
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.online_recharge:
			mainApplication.redirect(RechargeActivity.class);
			break;
		case R.id.immediate:
			mainApplication.redirect(WithdrawalsActivity.class);
			break;
		case R.id.top_btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GoodsOrderEntity model = (GoodsOrderEntity) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString("GoodsOrderId", model.getGoodsOrderId());
		// The detail screen gets the order's id under "GoodsOrderId" and "Type" 1.
		bundle.putInt("Type", 1);
		mainApplication.redirectAndPrameter(WaybillDetailActivity.class, bundle);
	}
}
