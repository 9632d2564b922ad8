/*
 * Shows and edits the user's basic profile: name, phone, address and avatar. onCreate reads the
 * user entity from the application's shared Bundle, fills the views, and fetches an upload token
 * that is stored in Preference under "token". Tapping the avatar starts a pick-or-capture flow;
 * its results return through onActivityResult, are cropped, and are then uploaded to Qiniu with
 * the stored token. A successful upload stores the key in mKey and calls updateUserInfo, as
 * choosing an address also does. After a code 0 reply, clear empties every pending field, so a
 * later update sends empty strings for fields not set again.
 */
package com.example.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.tools.MyUtils;
import com.common.tools.PicUtils;
import com.common.tools.Preference;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.QiNiuAPI;
import com.example.driver.model.UserAPI;
import com.example.driver.model.entity.CityEntity;
import com.example.driver.model.entity.UserInfoEntity;
import com.example.driver.widget.SelectAddressPopupWindow;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.LogUtil;
import org.oblavio.lib.utils.PictureActivityUtil;
import org.oblavio.lib.widget.CircularImage;

public class PersonalCenterActivity extends ImmersiveActivity implements View.OnClickListener{
	
	private LinearLayout address_ll;
	private CircularImage my_headPhoto;
	private TextView name_tv,phone_tv,address;
	private UserInfoEntity mUserInfoEntity;
	
	/**
	 * Storage key of the last uploaded avatar: null until an upload succeeds, and empty after a
	 * successful update.
	 */
	private String mKey;
	private YZApplication mainApplication;
	private QiNiuAPI mQiNiuAPI;
	private UserAPI mUserAPI;
	/**
	 * Pending update values, sent together by updateUserInfo. They are null before first use and
	 * empty after a successful update.
	 */
	private String provinceId, cityId, districtId,addressInfo, name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		
		mainApplication = (YZApplication) getApplication();
		mUserAPI = new UserAPI(mainApplication);
		mQiNiuAPI = new QiNiuAPI(mainApplication);
		
		// When the bundle is absent, mUserInfoEntity stays null and updateUi leaves the views as
		// laid out.
		Bundle bundle = mainApplication.getBundle();
		if (bundle != null)
			mUserInfoEntity = (UserInfoEntity) bundle.getSerializable("UserInfo");
		initView();
		// Fetched at start so that a token is already in Preference when a crop result needs it
		// for upload.
		getToken();
	}
	
	private void initView() {
		
		findViewById(R.id.top_btn_left).setOnClickListener(this);
		findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.top_title)).setText("\u57fa\u672c\u4fe1\u606f");
		
		my_headPhoto = (CircularImage) findViewById(R.id.my_headPhoto);
		address_ll = (LinearLayout) findViewById(R.id.address_ll);
		
		name_tv = (TextView) findViewById(R.id.name_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		address = (TextView) findViewById(R.id.address);
		
		my_headPhoto.setOnClickListener(this);
		address_ll.setOnClickListener(this);
		
		updateUi(mUserInfoEntity);
	}

	private void updateUi(UserInfoEntity userInfoEntity) {
		if (userInfoEntity != null) {
			name_tv.setText(userInfoEntity.getName());
			// Shows the phone as returned by MyUtils.replacePhone, not the raw value.
			phone_tv.setText(MyUtils.replacePhone(userInfoEntity.getPhone()));
			address.setText(userInfoEntity.getAddressInfo());
			
			PicUtils.loadImageView(this, userInfoEntity.getPic(), my_headPhoto);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_headPhoto:
			PictureActivityUtil.doPickPhotoAction(this);
			break;
		case R.id.address_ll:
			// The address view shows the joined names at once. The ids and detail text reach the
			// server through updateUserInfo, along with mKey as it stands.
			new SelectAddressPopupWindow(3, this, new SelectAddressPopupWindow.OnSelectAddressPopupWindowListener() {
				
				@Override
				public void onSelectAddressClick(CityEntity provinceEntity, CityEntity cityEntity,
						CityEntity district, String detailedAddressString) {
					provinceId = provinceEntity.getId();
					cityId = cityEntity.getId();
					districtId = district.getId();
					addressInfo = detailedAddressString;
					
					address.setText(provinceEntity.getName() + cityEntity.getName() + district.getName() + detailedAddressString);
					updateUserInfo();
				}
			});
			break;
		case R.id.top_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results go further; a cancelled pick, capture or crop is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A capture result is cropped from the capture target path, and a pick result is first
			// resolved to a path and then cropped. The crop result arrives as REQUEST_CODE_CROP.
			case PictureActivityUtil.REQUEST_CODE_CAMERA:
				PictureActivityUtil.doCropPhoto(PersonalCenterActivity.this, PictureActivityUtil.CAPTURE_IMAGE_TARGET_PATH);
				break;
			case PictureActivityUtil.REQUEST_CODE_GALLERY:
				String pickPhotoPath = PictureActivityUtil.getPickPhotoPath(PersonalCenterActivity.this, data);
				PictureActivityUtil.doCropPhoto(PersonalCenterActivity.this, pickPhotoPath);
				break;
			case PictureActivityUtil.REQUEST_CODE_CROP:
				// The crop result carries its output location as a URI string in the Intent
				// action. Its path is used both to show the image at once and as the upload
				// source.
				String cropPath = Uri.parse(data.getAction()).getPath();
				
				PicUtils.loadImageView(this, new File(cropPath), my_headPhoto);
				
				// Read at upload time, as stored by getToken's last successful reply.
				String token = Preference.getString(getApplication(), "token");
				LogUtil.e("lf", "cropPath="+cropPath);
				
				uploadImageToQiniu(cropPath,token);
				break;
			default:
				break;
			}
		}
	}
	
	private void getToken() {
		mQiNiuAPI.getToken(new YZApplication.YZResponseCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				closeProgressDialog();
				try {
					// The token is stored only on a code 0 reply; on other replies and on errors
					// the earlier stored value is kept.
					if (response.has("code") && response.getInt("code") == 0) {
						String token = response.getJSONObject("data").getString("token");
						Preference.putString(getApplication(), "token", token);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			@Override
			public void onLoading() {
				super.onLoading();
				showProgressDialog("", "\u83b7\u53d6\u6570\u636e\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				closeProgressDialog();
			}
		});
	}
	
	private void uploadImageToQiniu(String filePath,String token) {
		// A new UploadManager is made for each upload; the trailing null passes no upload options.
		UploadManager uploadManager = new UploadManager();
		// fileType holds the text after the last dot. For example, "/a/b.jpg"
		// gives "jpg" and the key "user_custom_avatar_<millis>.jpg". With no dot, lastIndexOf
		// returns -1 and the whole path is used.
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
		String key = "user_custom_avatar_" + System.currentTimeMillis() + "." + fileType; 
	  
		uploadManager.put(filePath, key, token, 
				new UpCompletionHandler() {
	    

					@Override  
					public void complete(String key, ResponseInfo info, JSONObject res) {  
						// On success, mKey takes the key the upload reports and the profile update
						// runs; on failure nothing is sent to the server.
						if (info.isOK()) {
							Log.i("lf", "Upload Success");
							mKey = key;
							updateUserInfo();
						} else {
							Log.i("lf", "Upload Fail");
						}
						Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);  
					}  
	  
	    }, null);  		
	}
	
	private void updateUserInfo() {
		// Sends all pending fields at once, so an avatar upload also resends an address chosen
		// since the last successful update.
		mUserAPI.updateUserInfo(name,mKey, provinceId, cityId, districtId, addressInfo, new YZApplication.YZResponseCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				closeProgressDialog();
				try {
					if (response.has("code") && response.getInt("code") == 0) {
						// Pending fields are reset only on code 0; after a failed reply or an
						// error they stay set and go out again with the next update.
						clear();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoading() {
				super.onLoading();
				showProgressDialog("", "\u4fee\u6539\u6570\u636e\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * Uses empty strings, not null, so after a success every field passed to updateUserInfo is
	 * non-null.
	 */
	private void clear() {
		provinceId = "";
		cityId = "";
		districtId = "";
		addressInfo = "";
		name = "";
		mKey = "";
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
