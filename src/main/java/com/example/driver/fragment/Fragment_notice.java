/*
 * Shows a paged list of notices that reloads from page 1 whenever the fragment resumes or is
 * pulled down, and appends the next page when the last row scrolls into view. Each path sets
 * mIsRefresh and mPage and then calls getNoticeList. Its callback clears the shared
 * mNoticeEntityList only for a refresh, appends the parsed page, and advances mPage only when that
 * page held rows. The adapter gets this fragment as its click listener, so a tap on a row's detail
 * view opens a web page for that notice's id.
 */
package com.example.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.adpter.NoticeAdapter;
import com.example.driver.model.entity.NoticeAPI;
import com.example.driver.model.entity.NoticeEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshBase;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;

public class Fragment_notice extends Fragment implements View.OnClickListener {

	private YZApplication mApp;
	private View mainView;
	private ListView mListView;
	private NoticeAdapter mNoticeAdapter;
	private View mLoadView;
	private View mEmptyView;
	private NoticeAPI mNoticeAPI;
	/**
	 * Set before each request. True makes the response replace the rows, and false makes it append
	 * to them.
	 */
	private boolean mIsRefresh;
	/**
	 * True while a page request is out; scrolling to the end asks for no other page meanwhile.
	 */
	private boolean mIsLoading;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Next page to request. It starts at 1, is reset to 1 on every refresh, and rises by one only
	 * after a response brings at least one row, so after pages 1 and 2 load it is 3.
	 */
	private int mPage = 1;

	/**
	 * Handed to the adapter when it is built. The callbacks change this list in place and then
	 * notify the adapter.
	 */
	private ArrayList<NoticeEntity> mNoticeEntityList = new ArrayList<NoticeEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and the API object are built only on the first call. Later calls return the
		// same view, so the listeners and rows set up here carry over.
		if (mainView == null) {
			mApp = YZApplication.getInstance();
			mNoticeAPI = new NoticeAPI(mApp);
			mainView = inflater.inflate(R.layout.fragment_notice, container, false);
			initView(mainView);
		}
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View mView) {
		mView.findViewById(R.id.top_btn_left).setVisibility(View.INVISIBLE);
		((TextView) mView.findViewById(R.id.top_title)).setText("通知");
		mView.findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);

		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.list);
		/* 绑定控件 */
		mListView = mPullToRefreshListView.getRefreshableView();

		/* 加载中 */
		mLoadView = View.inflate(getActivity(), R.layout.loading, null);
		// Until a response leaves the list empty, the loading view stands in as the empty view.
		// Only then is mEmptyView swapped in.
		mListView.setEmptyView(mLoadView);

		/* 无数据 */
		mEmptyView = View.inflate(getActivity(), R.layout.list_empty_data, null);

		/* 绑定适配器 */
		mNoticeAdapter = new NoticeAdapter(getActivity(), mNoticeEntityList, this);
		mPullToRefreshListView.setAdapter(mNoticeAdapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down starts again at page 1 and replaces the rows once the answer
				// arrives.
				mIsRefresh = true;
				mPage = 1;
				getNoticeList();
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Reaching the end again while a page is on its way would ask for the same mPage
				// twice.
				if (mIsLoading) {
					return;
				}
				mPullToRefreshListView.loadingFooterView(true, false, "数据加载中...");
				// Not a refresh, so the response appends to the current rows, using the current
				// mPage.
				mIsRefresh = false;
				getNoticeList();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including the first, reloads from page 1 and replaces whatever rows were
		// shown.
		mIsRefresh = true;
		mPage = 1;
		getNoticeList();
	}

	private void getNoticeList() {
		// Set before the request so the end-of-list listener skips duplicates. Both callbacks
		// clear it.
		mIsLoading = true;
		mNoticeAPI.getNoticeList(mPage, new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				try {
					// Only the presence of "code" is checked, not its value. If "data" has no
					// "list", getJSONArray throws, the exception is logged, and the rows stay as
					// they were.
					if (response.has("code")) {
						if (response.has("data") && !response.isNull("data")) {
							ArrayList<NoticeEntity> mList = NoticeAPI.parseNoticeEntitys(response.getJSONObject("data").getJSONArray("list").toString());
							// This runs only after parsing succeeded, so a refresh whose answer
							// fails to parse keeps the old rows.
							if (mIsRefresh) {
								mNoticeEntityList.clear();
							}
							// A page with rows advances mPage. An empty or null page shows the
							// end-of-data footer and keeps mPage, so a later scroll asks for the
							// same page number again.
							if (mList != null && mList.size() > 0) {
								mNoticeEntityList.addAll(mList);
								mPage++;
							} else {
								mPullToRefreshListView.loadingFooterView(true, true, "没有数据啦");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This also runs after a parse failure, so a first load that fails to parse shows
				// the no-data view instead of the loading view.
				if (mNoticeEntityList.size() == 0) {
					mPullToRefreshListView.setEmptyView(mEmptyView);
				}
				mNoticeAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				// On a network error the rows already shown stay. The failure footer appears only
				// when there are none.
				if (mNoticeEntityList.size() == 0) {
					mPullToRefreshListView.loadingFooterView(true, true, "加载数据失败");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The clicked view's tag must be the row's NoticeEntity. Its id is appended to the detail
		// page address passed to redirectWeb.
		case R.id.detail_tv:
			NoticeEntity noticeEntity = (NoticeEntity) view.getTag();
			mApp.redirectWeb("通知详情", "http://h5.driver-app.example/web_wap/h5/driver/noticeInfo?noticeId=" + noticeEntity.getId());
			break;
		}
	}

}
