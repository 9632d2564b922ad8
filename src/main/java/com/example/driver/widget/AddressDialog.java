/*
 * Shows a bottom dialog with two linked wheels for picking a province and then a city. The address
 * tree comes from JSON cached through UserAPI when present; otherwise CityAPI fetches it, caches
 * it and only then builds the view, so initView always runs after mAddressModels is set. Moving
 * the province wheel rebuilds the city list from that province's children. The OK and unlimited
 * buttons report to OnItemChangeListener, and every button closes the dialog.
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

public class AddressDialog extends Dialog implements View.OnClickListener {

	private CityAPI mCityAPI;
	private UserAPI mUserAPI;
	private AddressDialogAdapter mProvinceAdapter, mCityAdapter;
	private ArrayList<CityEntity> mProvince;
	private ArrayList<CityEntity> mCity;
	private AbstractWheel mProvinceAbstractWheel, mCityAbstractWheel;
	private ArrayList<AddressEntity> mAddressModels;
	/**
	 * The application singleton supplies the context both API objects are built from.
	 */
	private MainApplication mMainApplication = MainApplication.getInstance();
	private OnItemChangeListener mChangeListener;
	private Context mContext;
	/* 为1时显示不限选项 */
	private int mType;

	public AddressDialog(Context context, int type) {
		super(context, R.style.dialog);
		mCityAPI = new CityAPI(mMainApplication);
		mUserAPI = new UserAPI(mMainApplication);
		this.mContext = context;
		this.mType = type;
		// A cached address string lets the view be built at once. Without one, the dialog has no
		// content view until the network reply arrives.
		if (!StringUtil.isEmpty(UserAPI.getAddressInfo(mContext))) {
			mAddressModels = CityAPI.parseAddressEntitys(UserAPI.getAddressInfo(mContext));
			initView();
		} else {
			getAddress();
		}

	}

	/**
	 * This constructor sets none of the fields, and no view is built by it.
	 */
	public AddressDialog(Context context, boolean flag, DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}

	/**
	 * 获取省市
	 */
	public void getAddress() {
		mCityAPI.getGeoVoList(new YZApplication.YZResponseCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					if (response.has("code") && response.getInt("code") == 0) {
						mAddressModels = CityAPI.parseAddressEntitys(response.getJSONArray("data").toString());
						// A parse that yields null closes the dialog after a toast and skips
						// caching.
						if (mAddressModels == null) {
							AlertUtil.showToast(mContext, "没有数据");
							dismiss();
						} else {
							// The raw data array is saved so the next dialog can read it from the
							// cache instead of the network.
							mUserAPI.saveAddressInfo(response.getJSONArray("data").toString());
							initView();
						}
					} else {
						// 获取地址失败
						AlertUtil.showToast(mContext, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors show nothing and build no view.
				super.onErrorResponse(error);

			}
		});
	}

	private void initView() {
		View view = getLayoutInflater().inflate(R.layout.dialog_address, null);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		findViewById(R.id.tv_unlimited).setOnClickListener(this);
		// Type 1 reveals the unlimited option; any other type leaves the layout's own visibility.
		if (mType == 1) {
			findViewById(R.id.tv_unlimited).setVisibility(View.VISIBLE);
		}
		if (mAddressModels != null && mAddressModels.size() != 0) {
			// Province entries copy only the id and name from each top-level address.
			mProvince = new ArrayList<CityEntity>(mAddressModels.size());
			// 省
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
			// The first city list comes from province 0, which matches the province wheel starting
			// at item 0.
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
		mProvinceAbstractWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				if (mAddressModels != null && mAddressModels.size() != 0) {
					// The city list is rebuilt from the wheel's current item rather than newValue.
					mCity = new ArrayList<CityEntity>(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren().size());
					for (int i = 0; i < mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren().size(); i++) {
						CityEntity cityEntity = new CityEntity();
						cityEntity.setId(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren().get(i).getId());
						cityEntity.setName(mAddressModels.get(mProvinceAbstractWheel.getCurrentItem()).getChildren().get(i).getName());
						mCity.add(cityEntity);
					}
				}
				mCityAdapter = new AddressDialogAdapter(mContext, mCity);
				mCityAbstractWheel.setViewAdapter(mCityAdapter);
				// The city wheel resets to 0 so its index fits the new list. For example, city 8
				// of the old province would be out of range in a province with 5 cities.
				mCityAbstractWheel.setCurrentItem(0);
			}
		});
		Window window = getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.DialogBottomAnim);
		WindowManager.LayoutParams wl = window.getAttributes();
		// x,y表示相对于原始位置的偏移.
		wl.x = 0;
		// The y offset is the full display height, which pushes the window down from its default
		// position.
		wl.y = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		// 设置显示大小
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes, including the offsets and the full-width layout, to the
		// window.
		this.onWindowAttributesChanged(wl);
		this.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_unlimited:
			// Nulls for both arguments mean "unlimited", so the listener must accept null. A
			// listener must also be set before any button is clicked.
			mChangeListener.onItemChange(null, null);
			break;
		case R.id.tv_ok:
			// A province without cities, or an empty address list, gives nothing to hand on.
			if (mCity != null && !mCity.isEmpty()) {
				// The wheels' current positions index the province and city lists that were built
				// for them.
				mChangeListener.onItemChange(mProvince.get(mProvinceAbstractWheel.getCurrentItem()), mCity.get(mCityAbstractWheel.getCurrentItem()));
			}
			break;
		default:
			break;
		}
		// Every button, including cancel, closes the dialog after any callback.
		dismiss();

	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mChangeListener = listener;
	}

	/**
	 * Receives the chosen province and city, or two nulls for the unlimited choice.
	 */
	public interface OnItemChangeListener {
		void onItemChange(CityEntity province, CityEntity city);
	}
}
