/*
 * Shows a bottom-anchored, three-column wheel picker for province, city and district, built from a
 * nested AddressEntity tree. The tree comes from the locally saved address string, or, when that
 * string is empty, from a CityAPI request whose result is saved through UserAPI before display.
 * initView copies the selected branch of that tree into three flat CityEntity lists, one per
 * wheel. Change listeners rebuild the lower lists whenever a higher wheel moves and reset the
 * lower wheels to position 0. Tapping OK passes the three selected entries to the registered
 * OnItemChangeListener, and either button dismisses the dialog.
 */
package com.example.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.common.spinnerwheel.AbstractWheel;
import com.common.spinnerwheel.OnWheelChangedListener;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.adpter.AddressDialogAdapter;
import com.example.driver.model.CityAPI;
import com.example.driver.model.UserAPI;
import com.example.driver.model.entity.AddressEntity;
import com.example.driver.model.entity.CityEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.StringUtil;

public class AddressThreeDialog extends Dialog implements View.OnClickListener {
	private AbstractWheel mProvinceAbstractWheel;
	private AbstractWheel mCityAbstractWheel;
	private AbstractWheel mCountyAbstractWheel;
	private CityAPI mCityAPI;
	private UserAPI mUserAPI;
	/**
	 * Nested tree: each province's children are its cities and each city's children are its
	 * districts. The wheels index into it by position.
	 */
	private ArrayList<AddressEntity> mAddressModels;
	/**
	 * Flat id/name copies of one level of mAddressModels, so list index equals wheel position. The
	 * wheel listeners replace these lists with new ones rather than editing them.
	 */
	private ArrayList<CityEntity> mProvince;
	private ArrayList<CityEntity> mCity;
	private ArrayList<CityEntity> mCounty;
	private AddressDialogAdapter mProvinceAdapter;
	private AddressDialogAdapter mCityAdapter;
	private AddressDialogAdapter mCountyAdapter;
	private Context mContext;
	private MainApplication mMainApplication = MainApplication.getInstance();
	private OnItemChangeListener mChangeListener;

	/**
	 * themeResId is not passed on, so the dialog always uses R.style.dialog. With a saved address
	 * string the views are built here, before show(). Otherwise they are built later, when the
	 * network response is handled.
	 */
	public AddressThreeDialog(Context context, int themeResId) {
		super(context, R.style.dialog);
		mCityAPI = new CityAPI(mMainApplication);
		mUserAPI = new UserAPI(mMainApplication);
		mContext = context;
		// An empty saved string means there is no cached tree, so the list is requested from the
		// server; otherwise the saved JSON is parsed directly.
		if (StringUtil.isEmpty(UserAPI.getAddressInfo(mContext))) {
			getAddress();
		} else {
			mAddressModels = CityAPI.parseAddressEntitys(UserAPI.getAddressInfo(mContext));
			initView();
		}
	}

	/**
	 * This constructor only calls the superclass: it loads no address data and builds no views.
	 */
	public AddressThreeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Passes -1, which the two-argument constructor ignores.
	 */
	public AddressThreeDialog(Context context) {
		this(context, -1);
	}

	/**
	 * Asynchronous request for the address tree. On code 0 the data array is parsed and then
	 * initView builds the wheels. A null parse shows a toast and dismisses the dialog. Any other
	 * code only shows the server's msg, and the dialog keeps no content view.
	 */
	public void getAddress() {
		mCityAPI.getGeoVoList(new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					if (response.has("code") && response.getInt("code") == 0) {
						mAddressModels = CityAPI.parseAddressEntitys(response.getJSONArray("data").toString());
						if (mAddressModels == null) {
							AlertUtil.showToast(mContext, "没有数据");
							dismiss();
						} else {
							// Saved only after a non-null parse, so the next dialog can skip the
							// request; a payload that fails to parse is not stored.
							mUserAPI.saveAddressInfo(response.getJSONArray("data").toString());
							initView();
						}

					} else {
						AlertUtil.showToast(mContext, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});
	}

	/**
	 * Needs mAddressModels set first. Attaches the layout, then fills the wheels from province 0,
	 * city 0 of that province and the districts of that city, so the first view matches positions
	 * 0/0/0.
	 */
	private void initView() {
		View view = getLayoutInflater().inflate(R.layout.dialog_address_three, null);
		this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		
		// With a null or empty tree the lists are left unset and the adapters receive them as they
		// are.
		if (mAddressModels != null && mAddressModels.size() != 0) {
			mProvince = new ArrayList<CityEntity>(mAddressModels.size());
			for (int i = 0; i < mAddressModels.size(); i++) {
				CityEntity cityEntity = new CityEntity();
				cityEntity.setId(mAddressModels.get(i).getId());
				cityEntity.setName(mAddressModels.get(i).getName());
				mProvince.add(cityEntity);
			}
		}
		mProvinceAdapter = new AddressDialogAdapter(mContext, mProvince);
		mProvinceAbstractWheel = (AbstractWheel) findViewById(R.id.province);
		mProvinceAbstractWheel.setViewAdapter(mProvinceAdapter);
		mProvinceAbstractWheel.setCurrentItem(0);
		
		if (mAddressModels != null && mAddressModels.size() != 0) {
			// Example: if province 0 has 3 cities, mCity gets 3 entries in the same order, and the
			// district list below is taken from the first of those cities.
			mCity = new ArrayList<CityEntity>(mAddressModels.get(0).getChildren().size());
			for (int i = 0; i < mAddressModels.get(0).getChildren().size(); i++) {
				CityEntity cityEntity = new CityEntity();
				cityEntity.setId(mAddressModels.get(0).getChildren().get(i).getId());
				cityEntity.setName(mAddressModels.get(0).getChildren().get(i).getName());
				mCity.add(cityEntity);
			}
		}
		mCityAdapter = new AddressDialogAdapter(mContext, mCity);
		mCityAbstractWheel = (AbstractWheel) findViewById(R.id.city);
		mCityAbstractWheel.setViewAdapter(mCityAdapter);
		mCityAbstractWheel.setCurrentItem(0);
		
		if (mAddressModels != null && mAddressModels.size() != 0) {
			mCounty = new ArrayList<CityEntity>(mAddressModels.get(0).getChildren().get(0).getChildren().size());
			for (int i = 0; i < mAddressModels.get(0).getChildren().get(0).getChildren().size(); i++) {
				CityEntity cityEntity = new CityEntity();
				cityEntity.setId(mAddressModels.get(0).getChildren().get(0).getChildren().get(i).getId());
				cityEntity.setName(mAddressModels.get(0).getChildren().get(0).getChildren().get(i).getName());
				mCounty.add(cityEntity);
			}
		}
		mCountyAdapter = new AddressDialogAdapter(mContext, mCounty);
		mCountyAbstractWheel = (AbstractWheel) findViewById(R.id.county);
		mCountyAbstractWheel.setViewAdapter(mCountyAdapter);
		mCountyAbstractWheel.setCurrentItem(0);
		
		// Moving the province wheel rebuilds both lower lists from the newly selected province.
		// Districts come from that province's first city because the city wheel is reset to 0 just
		// below.
		mProvinceAbstractWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if (mAddressModels != null && mAddressModels.size() != 0) {
					mCity = new ArrayList<CityEntity>(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem())
							.getChildren().size());
					for (int i = 0; i < mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren().size(); i++) {
						CityEntity cityEntity = new CityEntity();
						cityEntity.setId(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren().get(i).getId());
						cityEntity.setName(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren().get(i).getName());
						mCity.add(cityEntity);
					}
					mCounty = new ArrayList<CityEntity>(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem())
							.getChildren().get(0).getChildren().size());
					for (int i = 0; i < mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren()
							.get(0).getChildren().size(); i++) {
						CityEntity cityEntity = new CityEntity();
						cityEntity.setId(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren()
								.get(0).getChildren().get(i).getId());
						cityEntity.setName(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren()
								.get(0).getChildren().get(i).getName());
						mCounty.add(cityEntity);
					}
				}
				// New adapters are set because the lists themselves were replaced, not edited in
				// place.
				mCityAdapter = new AddressDialogAdapter(mContext, mCity);
				mCityAbstractWheel.setViewAdapter(mCityAdapter);
				mCityAbstractWheel.setCurrentItem(0);
				mCountyAdapter = new AddressDialogAdapter(mContext, mCounty);
				mCountyAbstractWheel.setViewAdapter(mCountyAdapter);
				mCountyAbstractWheel.setCurrentItem(0);

			}
		});
		
		// Moving the city wheel rebuilds only the district list, looked up through the current
		// province and city positions; the province wheel is left as it is.
		mCityAbstractWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if (mAddressModels != null && mAddressModels.size() != 0) {					
					mCounty = new ArrayList<CityEntity>(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem())
							.getChildren().get(mCityAbstractWheel.getCurrentItem()).getChildren().size());
					for (int i = 0; i < mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren()
							.get(mCityAbstractWheel.getCurrentItem()).getChildren().size(); i++) {
						CityEntity cityEntity = new CityEntity();
						cityEntity.setId(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren()
								.get(mCityAbstractWheel.getCurrentItem()).getChildren().get(i).getId());
						cityEntity.setName(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren()
								.get(mCityAbstractWheel.getCurrentItem()).getChildren().get(i).getName());
						mCounty.add(cityEntity);
					}
				}
				mCountyAdapter = new AddressDialogAdapter(mContext, mCounty);
				mCountyAbstractWheel.setViewAdapter(mCountyAdapter);
				mCountyAbstractWheel.setCurrentItem(0);
			}
		});

		// Sets the y offset to the full display height to push the window toward the bottom, and
		// makes it span the screen width.
		Window window = this.getWindow();
		window.setWindowAnimations(R.style.DialogBottomAnim);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.onWindowAttributesChanged(wl);
		// A touch outside cancels the dialog without calling the listener.
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// Wheel positions index the flat lists kept in step by the change listeners. The
			// listener must be set before OK is tapped, since it is called unchecked. A city
			// without districts, or an empty address list, gives nothing to hand on.
			if (mCounty != null && !mCounty.isEmpty()) {
				mChangeListener.onItemChange(mProvince.get(mProvinceAbstractWheel.getCurrentItem()),
						mCity.get(mCityAbstractWheel.getCurrentItem()), mCounty.get(mCountyAbstractWheel.getCurrentItem()));
			}
			break;
		default:
			break;
		}
		// Runs for both buttons, including an OK tap when there was no district to pass on.
		this.dismiss();
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.mChangeListener = listener;
	}

	/**
	 * Receives the entries at the wheels' current positions; these are the flat id/name copies,
	 * not the nested AddressEntity objects.
	 */
	public interface OnItemChangeListener {
		public void onItemChange(CityEntity province, CityEntity city, CityEntity county);

	}
}
