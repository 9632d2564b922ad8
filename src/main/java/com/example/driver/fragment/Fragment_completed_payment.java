/*
 * Shows a paged list of waybills fetched from WaybillAPI with the "END" argument, and opens a
 * waybill's detail screen when a row is tapped. Pull-to-refresh and onResume reset to page 1 and
 * mark the next reply as a refresh, while scrolling to the last row asks for the next page. The
 * response callback reads mPage and mIsRefresh and clears mIsLoading. It then fills
 * mWaybillEntityList, the same list object StateAdapter draws from.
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
import com.example.driver.model.WaybillAPI;
import com.example.driver.model.entity.WaybillEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshBase;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;

public class Fragment_completed_payment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {


    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private StateAdapter mStateAdapter;
    /**
     * Handed by reference to StateAdapter, so it is changed in place with clear and addAll, and
     * the adapter is then told with notifyDataSetChanged.
     */
    private ArrayList<WaybillEntity> mWaybillEntityList = new ArrayList<WaybillEntity>();
    private WaybillAPI mWaybillAPI;

    /**
     * Next page to request. A reply with rows moves it up by one: a refresh that loads 10 rows
     * takes it from 1 to 2, so the next end-of-list scroll asks for page 2.
     */
    private int mPage = 1;
    private WaybillEntity mWaybillEntity;
    private YZApplication mApp;
    /**
     * The callback reads this flag. True clears the shown rows before adding the new ones; false
     * appends.
     */
    private boolean mIsRefresh;
    /**
     * True while a page request is out; scrolling to the end asks for no other page meanwhile.
     */
    private boolean mIsLoading;
    private View mainView;
    private View mLoadView;
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so setup and listener wiring run only
        // on the first call.
        if (mainView == null) {
            mApp = YZApplication.getInstance();
            mWaybillAPI = new WaybillAPI(mApp);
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
        // The loading layout serves as the empty view until a reply leaves no rows, when the
        // callback swaps in mEmptyView.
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
                // False makes the reply append to the rows already shown instead of replacing
                // them.
                mIsRefresh = false;
                getGoodsOrderListPageByUser();
            }
        });
    }


    private void getGoodsOrderListPageByUser() {
        mIsLoading = true;
        mWaybillAPI.getDriverGoodsOrderListPages(mPage, "END", new YZApplication.YZResponseCallBack() {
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
                            // Clearing happens only inside a reply carrying non-null "data", so a
                            // refresh answered without it leaves the old rows on screen.
                            if (mIsRefresh) {
                                mWaybillEntityList.clear();
                            }
                            if (mList != null && mList.size() > 0) {
                                mWaybillEntityList.addAll(mList);
                                mPage += 1;
                            } else {
                                // An empty page leaves mPage unchanged, so the next end-of-list
                                // scroll requests the same page again.
                                mPullToRefreshListView.loadingFooterView(true, true, "没有数据啦");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A body without "data.list" lands here, and the empty-view check and adapter
                    // update below still run.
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
                if (mWaybillEntityList.size() == 0) {
                    mPullToRefreshListView.loadingFooterView(true, true, "加载数据失败");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen reloads from page 1.
        mIsRefresh = true;
        mPage = 1;
        getGoodsOrderListPageByUser();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes only the row's id to WaybillDetailActivity under "GoodsOrderId".
        WaybillEntity item = (WaybillEntity) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putString("GoodsOrderId", item.getId());
        mApp.redirectAndPrameter(WaybillDetailActivity.class, bundle);
    }
}
