/*
 * Shows goods orders page by page from SupplyOfGoodsAPI.goodsOrderList, filtered by start and end
 * province and city, vehicle length and type, and a check-box flag. Each filter change, pull-down
 * and onResume resets to page 1 with mIsRefresh set, so the reply replaces the rows; reaching the
 * last row appends the next page. These triggers share mPage, mIsRefresh and mIsLoading with the
 * response callback. When the view is first built, two CarAPI requests fill the vehicle type and
 * length lists that the filter popup offers. Tapping an order opens WaybillDetailActivity with its
 * id.
 */
package com.example.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.WaybillDetailActivity;
import com.example.driver.adpter.GoodsOrderAdapter;
import com.example.driver.model.CarAPI;
import com.example.driver.model.SupplyOfGoodsAPI;
import com.example.driver.model.entity.CityEntity;
import com.example.driver.model.entity.CommanderEntity;
import com.example.driver.model.entity.GoodsOrderEntity;
import com.example.driver.model.entity.ModelEntity;
import com.example.driver.widget.AddressDialog;
import com.example.driver.widget.SelectRequirementsPopupWindow;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshBase;
import org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView;

public class Fragment_supply_hall extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View mainView;
	private YZApplication mApp;
	private RelativeLayout end_address_rl;
	private RelativeLayout sta_address_rl;
	private RelativeLayout model_type_rl;
	private TextView sta_address;
	/**
	 * Filter ids stay null until an address is chosen and become empty strings when a choice is
	 * cleared; either value is passed to the request as it is.
	 */
	private String staProvinceId,staCityId;
	private TextView end_address;
	private String endProvinceId,endCityId;
	private TextView model_type;
	private ListView mListView;
	/**
	 * Set together from the filter popup; null until the first pick.
	 */
	private String carTypeId,carLengthId;
	private PullToRefreshListView mPullToRefreshListView;
	private View mLoadView;
	private View mEmptyView;
	private SupplyOfGoodsAPI mSupplyOfGoodsAPI;
	private CarAPI mCarAPI;
	private GoodsOrderAdapter mGoodsOrderAdapter;
	/**
	 * Next page to request: 1 after any reset, raised by one only when a reply carries rows.
	 */
	private int mPage =1;
	private CheckBox day;
	/**
	 * isSelect mirrors the day check box and is sent with every request; mIsRefresh tells the
	 * reply to clear the rows before adding.
	 */
	private boolean isSelect,mIsRefresh;
	/**
	 * True while a page request is out; scrolling to the end asks for no other page meanwhile.
	 */
	private boolean mIsLoading;
	private ArrayList<GoodsOrderEntity> mGoodsOrderEntityList = new ArrayList<>();
	/**
	 * Both lists start empty and are replaced, not filled, by the CarAPI replies, so a popup
	 * opened before they arrive gets the empty lists.
	 */
	private ArrayList<ModelEntity> modelEntityArrayList= new ArrayList<>();
	private ArrayList<CommanderEntity> commanderEntityArrayList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mainView == null) {
			mApp = YZApplication.getInstance();
			mSupplyOfGoodsAPI = new SupplyOfGoodsAPI(mApp);
			mCarAPI = new CarAPI(mApp);
			mainView = inflater.inflate(R.layout.fragment_supply_hall, container,
                    false);
            initView(mainView);
			// Both vehicle lists load once, together with the first inflation; the orders
			// themselves are first loaded by onResume, which runs after this method.
			getCarTypeList();
			getAllCarLengthList();
        }
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initView(View mView) {
		sta_address_rl = (RelativeLayout) mView
				.findViewById(R.id.sta_address_rl);
		end_address_rl = (RelativeLayout) mView
				.findViewById(R.id.end_address_rl);
		model_type_rl = (RelativeLayout) mView
				.findViewById(R.id.model_type_rl);

		sta_address = (TextView) mView.findViewById(R.id.sta_address);
		end_address = (TextView) mView.findViewById(R.id.end_address);
		model_type = (TextView) mView.findViewById(R.id.model_type);
		day = (CheckBox)mView.findViewById(R.id.day);

		mPullToRefreshListView = (PullToRefreshListView)mView.findViewById(R.id.list);
		mPullToRefreshListView.setOnItemClickListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mLoadView = View.inflate(getActivity(), R.layout.loading, null);
		mListView.setEmptyView(mLoadView);
		mEmptyView = View.inflate(getActivity(), R.layout.list_empty_data, null);
		mGoodsOrderAdapter = new GoodsOrderAdapter(getActivity(),mGoodsOrderEntityList);
		mPullToRefreshListView.setAdapter(mGoodsOrderAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsRefresh = true;
				mPage = 1;
				getGoodsOrderList();
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only end-of-list loading waits on mIsLoading; filter changes, pull-down and
				// onResume always send a request, so two requests can be out at once.
				if (mIsLoading) {
					return;
				}
				mPullToRefreshListView.loadingFooterView(true, false, "数据加载中...");
				mIsRefresh = false;
				getGoodsOrderList();
			}
		});

		day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Toggling the box in either direction restarts from page 1 with the new flag.
				isSelect = isChecked;
				mIsRefresh = true;
				mPage = 1;
				getGoodsOrderList();
			}
		});

		instListen();
	}

	private void instListen() {
		sta_address_rl.setOnClickListener(this);
		end_address_rl.setOnClickListener(this);
		model_type_rl.setOnClickListener(this);
	}

	private void getGoodsOrderList(){
		mIsLoading = true;
		mSupplyOfGoodsAPI.goodsOrderList(mPage,staProvinceId,staCityId,endProvinceId,endCityId,carLengthId,carTypeId,isSelect, new YZApplication.YZResponseCallBack() {
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mIsLoading = false;
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();

				try {
					if (response.has("code") && response.has("data") && !response.isNull("data")) {
						// Parsing comes before the clear, so a reply whose data has no list, or
						// fails to parse, ends in the catch and the current rows are kept.
						final ArrayList<GoodsOrderEntity> mList = SupplyOfGoodsAPI.parseGoodsOrderEntitys(response.getJSONObject("data").getJSONArray("list").toString());
						if (mIsRefresh) {
							mGoodsOrderEntityList.clear();
						}
						if (mList != null && mList.size() > 0) {
							mGoodsOrderEntityList.addAll(mList);
							mPage++;
						} else {
							mPullToRefreshListView.loadingFooterView(true, true, "没有数据啦");
						}
					}
				}catch (Exception e){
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
				AlertUtil.closeProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
				// On failure the rows and mPage stay as they were, so the next end-of-list scroll
				// retries the same page. The failure footer appears only when no rows are listed.
				if (mGoodsOrderEntityList.size() == 0) {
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
		getGoodsOrderList();
	}

    public void onClick(View v) {
		switch (v.getId()){
			case R.id.sta_address_rl:
         AddressDialog staAddressDialog = new AddressDialog(getActivity(),1);
				staAddressDialog.show();
				staAddressDialog.setOnItemChangeListener(new AddressDialog.OnItemChangeListener() {
					@Override
					public void onItemChange(CityEntity province, CityEntity city) {
            // Null for both province and city clears the start filter back to its placeholder; any
            // other case reads both ids and names.
            if (province == null&&city == null){
              staProvinceId = "";
              staCityId = "";
              sta_address.setText("出发地");
            }else {
                staProvinceId = province.getId();
                staCityId = city.getId();
                sta_address.setText(province.getName()+city.getName());
            }
            // Any change to the start filter reloads from page 1 with the list replaced.
            mIsRefresh = true;
						mPage = 1;
						getGoodsOrderList();
					}
				});
				break;
			case R.id.end_address_rl:
         AddressDialog endAddressDialog = new AddressDialog(getActivity(),1);
				endAddressDialog.show();
				endAddressDialog.setOnItemChangeListener(new AddressDialog.OnItemChangeListener() {
					@Override
					public void onItemChange(CityEntity province, CityEntity city) {
            // Mirrors the start case for the destination filter and its placeholder text.
            if (province == null&&city == null){
              endProvinceId = "";
              endCityId = "";
              end_address.setText("到达地");
            }else {
                endProvinceId = province.getId();
                endCityId = city.getId();
                end_address.setText(province.getName()+city.getName());
            }
						mIsRefresh = true;
						mPage = 1;
						getGoodsOrderList();
					}
				});
				break;
			case R.id.model_type_rl:
                                        // The last picks are passed into the popup beside the full
                                        // lists; a confirmed pick sets the length and type ids
                                        // together and reloads from page 1.
                                        new SelectRequirementsPopupWindow(commanderEntityArrayList, modelEntityArrayList,mCommanders, mModels,getActivity(), new SelectRequirementsPopupWindow.OnSelectRequirementsPopupWindowListener() {
                                            @Override
                                            public void onSelectRequirementsClick(CommanderEntity commanders, ModelEntity models) {
                                                mCommanders = commanders;
                                                mModels = models;
                                                carLengthId = commanders.getId();
                                                carTypeId = models.getId();
                                                // The label joins the length title, a metres unit
                                                // and the type title.
                                                model_type.setText(commanders.getTitle() + "米/" + models.getTitle());
												mIsRefresh = true;
												mPage = 1;
												getGoodsOrderList();
                                            }
                                        });
				break;
		}
	}

	private void getCarTypeList() {
		mCarAPI.getAllCarTypeList(new YZApplication.YZResponseCallBack(){
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    if (response.has("code") && response.has("data") && !response.isNull("data")) {
                        // Replaces the type list reference the popup reads; a reply without data,
                        // or one that fails to parse, keeps the previous list.
                        modelEntityArrayList = CarAPI.parseModelEntitys(response.getJSONArray("data").toString());
                    }
                    } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	private void getAllCarLengthList() {
			mCarAPI.getAllCarLengthList(new YZApplication.YZResponseCallBack(){
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    if (response.has("code") && response.has("data") && !response.isNull("data")) {
                        // The same for lengths; this list feeds the length side of the popup.
                        commanderEntityArrayList = CarAPI.parseCommanderEntitys(response.getJSONArray("data").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	/**
	 * Last confirmed length and type from the popup, handed to each new popup; null until the
	 * first pick.
	 */
	private CommanderEntity mCommanders;
	private ModelEntity mModels;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GoodsOrderEntity item = (GoodsOrderEntity) parent
				.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		// Only the order id and a fixed Type of 1 are sent; WaybillDetailActivity receives no
		// entity object.
		bundle.putString("GoodsOrderId", item.getGoodsOrderId());
		bundle.putInt("Type",1);
		mApp.redirectAndPrameter(WaybillDetailActivity.class, bundle);
	}

}
