/*
 * Shows a fixed title bar and a grid of menu entries taken from MenuEntity.getMainMenuList(),
 * inflating its layout only once and handing the same view back each time the fragment asks for
 * it.
 */
package com.example.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.adpter.GridAdapter;
import com.example.driver.model.entity.MenuEntity;

public class Fragment_service extends Fragment {

	private View mainView;
	private YZApplication mApp;
	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept in mainView, so later calls skip inflation and initView and
		// return the existing tree with its listeners and adapter.
		if (mainView == null) {
			mApp = YZApplication.getInstance();
			mainView = inflater.inflate(R.layout.fragment_service,
					container, false);
			initView(mainView);
		}
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(View mView){
		mView.findViewById(R.id.top_btn_left).setVisibility(View.INVISIBLE);
		((TextView)mView.findViewById(R.id.top_title)).setText("服务");
		mView.findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);

		gridView = (GridView) mView.findViewById(R.id.menu_gv);
		// With an empty menu list no adapter is set, and the grid has no rows.
		if (MenuEntity.getMainMenuList().size() != 0) {
			gridView.setAdapter(new GridAdapter(getActivity(),
					MenuEntity.getMainMenuList()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}


}
