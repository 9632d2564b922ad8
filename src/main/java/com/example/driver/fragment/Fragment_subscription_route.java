/*
 * Lists the driver's subscribed routes page by page, loaded through
 * SupplyOfGoodsAPI.getAppointRouteList into a list that backs a RouteAdapter. A pull-down, and
 * every onResume, resets to page 1 and sends the request with mIsRefresh set, so the reply
 * replaces the rows. Reaching the last row asks for mPage with mIsRefresh cleared, so the reply is
 * appended. These triggers share mIsLoading and mPage with the response callback, which advances
 * the page only when rows arrive. Tapping the add button opens AddOnlineRouteActivity, and tapping
 * a row passes that entity to RouteActivity.
 */
package com.example.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.AddOnlineRouteActivity;
import com.example.driver.activity.RouteActivity;
import com.example.driver.adpter.RouteAdapter;
import com.example.driver.model.SupplyOfGoodsAPI;
import com.example.driver.model.entity.AppointRouteEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshBase;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;

public class Fragment_subscription_route extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View mainView;
	private YZApplication mApp;
	private Button addBtn;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private View mLoadView;
	private View mEmptyView;
	private SupplyOfGoodsAPI mSupplyOfGoodsAPI;
	private RouteAdapter mRouteAdapter;

	/**
	 * Next page to request. It starts at 1, is reset to 1 before each full reload and rises by one
	 * only after a reply with at least one row; e.g. reloading page 1 with rows gives 2, so the
	 * next end-of-list scroll asks for page 2.
	 */
	private int mPage =1;
	/**
	 * Set before each request: true makes the reply clear the rows first, and false appends to
	 * them.
	 */
	private boolean mIsRefresh;
	/**
	 * True while a page request is out; scrolling to the end asks for no other page meanwhile.
	 */
	private boolean mIsLoading;

	/**
	 * Backing list shared with mRouteAdapter; it is only cleared and added to, never reassigned,
	 * so the adapter keeps seeing it after notifyDataSetChanged.
	 */
	private ArrayList<AppointRouteEntity> mRouteAdapterList = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mainView == null) {
			mApp = YZApplication.getInstance();
			mSupplyOfGoodsAPI = new SupplyOfGoodsAPI(mApp);
			mainView = inflater.inflate(R.layout.fragment_subscription_route, container,
                    false);
            initView(mainView);
        }

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View mView) {
		addBtn = (Button)mView.findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);

		mPullToRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.list);
		mPullToRefreshListView.setOnItemClickListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mLoadView = View.inflate(getActivity(), R.layout.loading, null);
		// Until a reply arrives, an empty list shows the loading view; the callbacks below install
		// mEmptyView once a reply leaves no rows.
		mListView.setEmptyView(mLoadView);
		mEmptyView = View.inflate(getActivity(), R.layout.list_empty_data, null);
		mRouteAdapter = new RouteAdapter(getActivity(),mRouteAdapterList);
		mPullToRefreshListView.setAdapter(mRouteAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsRefresh = true;
				mPage = 1;
				getAppointRouteList();
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only this end-of-list path checks mIsLoading; pull-down and onResume send their
				// request even while one is out.
				if (mIsLoading) {
					return;
				}
				mPullToRefreshListView.loadingFooterView(true, false, "数据加载中...");
				mIsRefresh = false;
				getAppointRouteList();
			}
		});

	}

	private void getAppointRouteList(){
		mIsLoading = true;
		mSupplyOfGoodsAPI.getAppointRouteList(mPage, new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();

				try {
					if (response.has("code") && response.has("data") && !response.isNull("data")) {
						// Parsing happens before the clear below, so a reply whose data lacks a
						// list, or fails to parse, throws into the catch and leaves the current
						// rows as they were.
						final ArrayList<AppointRouteEntity> mList = SupplyOfGoodsAPI.parseAppointRouteEntitys(response.getJSONObject("data").getJSONArray("list").toString());
						if (mIsRefresh) {
							mRouteAdapterList.clear();
						}
						if (mList != null && mList.size() > 0) {
							mRouteAdapterList.addAll(mList);
							mPage++;
						} else {
							mPullToRefreshListView.loadingFooterView(true, true, "没有数据啦");
						}
					}
				}catch (Exception e){
						e.printStackTrace();
				}
				if (mRouteAdapterList.size() == 0) {
					mPullToRefreshListView.setEmptyView(mEmptyView);
				}
				mRouteAdapter.notifyDataSetChanged();


			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				// A failure keeps any rows already shown and leaves mPage unchanged, so the next
				// end-of-list scroll asks for the same page again. The failure footer appears only
				// when nothing is listed.
				if (mRouteAdapterList.size() == 0) {
					mPullToRefreshListView.loadingFooterView(true, true, "加载数据失败");
				}
			}
		});
	}


    @Override
    public void onResume() {
        super.onResume();
		mIsRefresh = true;
		mPage = 1;
		getAppointRouteList();
	}

	public void onClick(View v) {
		switch (v.getId()){
			case R.id.addBtn:
            mApp.redirect(AddOnlineRouteActivity.class);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppointRouteEntity item = (AppointRouteEntity) parent
				.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		// The whole tapped entity travels to RouteActivity under the key AppointRouteEntity, which
		// putSerializable requires to be Serializable.
		bundle.putSerializable("AppointRouteEntity", item);
		mApp.redirectAndPrameter(RouteActivity.class, bundle);
	}

}
