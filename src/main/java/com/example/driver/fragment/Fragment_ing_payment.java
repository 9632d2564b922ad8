/*
 * Shows a paged list of waybills requested with the "RUN" argument, using the same refresh and
 * paging flow as Fragment_completed_payment, plus a per-row button that confirms delivery.
 * StateAdapter gets this fragment as its click listener. onClick takes the WaybillEntity from the
 * clicked view's tag and, for right1_btn, calls deliveryGoodsOrder. A successful confirmation
 * stops trace collection through the application's mInitTrackUtils, saves a null entity name
 * through TraceAPI, and reloads the list from page 1. It shares mPage, mIsRefresh and mIsLoading
 * with the refresh and scroll triggers.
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

public class Fragment_ing_payment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{


    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private StateAdapter mStateAdapter;
    /**
     * Shared by reference with StateAdapter; every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<WaybillEntity> mWaybillEntityList = new ArrayList<WaybillEntity>();

    /**
     * Next page to request. It resets to 1 on refresh, resume or confirmed delivery, and grows by
     * one after each reply that brought rows.
     */
    private int mPage = 1;
    private WaybillEntity mWaybillEntity;
    private YZApplication mApp;
    private boolean mIsRefresh;
    /**
     * True while a page request is out; scrolling to the end asks for no other page meanwhile.
     */
    private boolean mIsLoading;
    private WaybillAPI mWaybillAPI;
    private TraceAPI mTraceAPI;
    private View mainView;
    private View mLoadView;
    private View mEmptyView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the APIs and the view; later calls return that same view without
        // wiring listeners again.
        if (mainView == null) {
            mApp = YZApplication.getInstance();
            mWaybillAPI = new WaybillAPI(mApp);
            // Used only by stopTrace to save a null entity name after a delivery is confirmed.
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
        mListView = mPullToRefreshListView.getRefreshableView();
        mLoadView = View.inflate(getActivity(), R.layout.loading, null);
        // The loading layout shows until a reply leaves the list with no rows, when mEmptyView
        // replaces it.
        mListView.setEmptyView(mLoadView);
        mEmptyView = View.inflate(getActivity(), R.layout.list_empty_data, null);
        mStateAdapter = new StateAdapter(getActivity(), mWaybillEntityList, this);
        mPullToRefreshListView.setAdapter(mStateAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsRefresh = true;
                mPage = 1;
                getGoodsOrderListPageByUser();
            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (mIsLoading) {
                    return;
                }
                mPullToRefreshListView.loadingFooterView(true, false, "数据加载中...");
                // Append mode: the next page's rows are added after the current ones.
                mIsRefresh = false;
                getGoodsOrderListPageByUser();
            }
        });
    }


    private void getGoodsOrderListPageByUser() {
        mIsLoading = true;
        mWaybillAPI.getDriverGoodsOrderListPages(mPage, "RUN", new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mIsLoading = false;
                AlertUtil.closeProgressDialog();
                mPullToRefreshListView.onRefreshComplete();
                try {
                    if (response.has("code")) {
                        if (response.has("data") && !response.isNull("data")) {
                            ArrayList<WaybillEntity> mList = WaybillAPI.parseWaybillEntityEntitys(response.getJSONObject("data").getJSONArray("list").toString());
                            // The list is cleared only when non-null "data" arrives, so a refresh
                            // answered without it keeps the previous rows.
                            if (mIsRefresh) {
                                mWaybillEntityList.clear();
                            }
                            if (mList != null && mList.size() > 0) {
                                mWaybillEntityList.addAll(mList);
                                mPage += 1;
                            } else {
                                // mPage is not advanced here, so scrolling to the end again
                                // re-requests the same page.
                                mPullToRefreshListView.loadingFooterView(true, true, "没有数据啦");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached when "data" lacks "list" or the body is malformed; the empty-view
                    // check and adapter update still follow.
                    e.printStackTrace();
                }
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
                // On a failed request with rows already shown, the rows stay and no footer text is
                // set.
                if (mWaybillEntityList.size() == 0) {
                    mPullToRefreshListView.loadingFooterView(true, true, "加载数据失败");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1.
        mIsRefresh = true;
        mPage = 1;
        getGoodsOrderListPageByUser();
    }

    @Override
    public void onClick(View view) {
        // The cast expects a WaybillEntity in the tag; any other object in the tag makes it throw
        // ClassCastException.
        mWaybillEntity = (WaybillEntity) view.getTag();
        switch (view.getId()) {
            // Only the right1_btn id triggers an action; clicks from other views are ignored.
            case R.id.right1_btn:
                mWaybillEntity = (WaybillEntity) view.getTag();
                deliveryGoodsOrder(mWaybillEntity);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the item's id goes to WaybillDetailActivity, under the "GoodsOrderId" key.
        WaybillEntity item = (WaybillEntity) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString("GoodsOrderId", item.getId());
        mApp.redirectAndPrameter(WaybillDetailActivity.class, bundle);
    }


    //确认收货
    private void deliveryGoodsOrder(WaybillEntity mWaybillEntity) {
        // With code 0 and non-null "data", trace collection stops and the list reloads from page
        // 1. If "data" is null, nothing happens. Any other code shows the "msg" text, and a
        // missing "msg" ends in the catch.
        mWaybillAPI.deliveryGoodsOrder(mWaybillEntity.getId(), new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                AlertUtil.closeProgressDialog();
                try {
                    if (response.has("code") && response.getInt("code") == 0) {
                        if (response.has("data") && !response.isNull("data")) {
                            // Refresh mode from page 1 makes the following load replace the whole
                            // list.
                            mIsRefresh = true;
                            mPage = 1;
                            //停止轨迹采集
                            stopTrace();
                            // Runs after stopTrace, so trace collection has ended before the list
                            // is reloaded.
                            getGoodsOrderListPageByUser();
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

    /**
     * Stops the tracking held by the application's mInitTrackUtils, then saves a null entity name.
     */
    private void stopTrace() {
        LogUtil.d("lf","结束");
        YZApplication.getInstance().mInitTrackUtils.stopTrace();
        mTraceAPI.saveEntityName(null);
    }
}
