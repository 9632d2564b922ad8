/*
 * Wraps the driver account endpoints and stores session values on the device. The endpoints cover
 * password and SMS-code login, two-step registration and password reset, profile, wallet,
 * withdrawal, version, feedback and start page. Each request method builds a TreeMap of form
 * fields and hands it with the caller's callback to the inherited post method, so replies arrive
 * asynchronously. Token, user id, user info and address share one preference store named by FILE.
 * checkLogin treats a non-empty token as logged in, and logout and clearLogin clear that store.
 * Static parsers turn JSON strings into entity objects.
 */
package com.example.driver.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.tools.Preference;
import com.example.driver.activity.LoginActivity;
import com.example.driver.model.entity.AppStartPageEntity;
import com.example.driver.model.entity.UserInfoEntity;
import com.example.driver.model.entity.VersionInfoEntity;
import com.example.driver.model.entity.WalletInfoEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.JsonUtils;
import org.oblavio.lib.utils.LogUtil;
import org.oblavio.lib.utils.StringUtil;

public class UserAPI extends BaseAPI {// 接口类
	public UserAPI(MainApplication mainApplication) {
		super(mainApplication);
	}

	// 登录
	public void login(String phone, String passWord,
                      MainApplication.ResponseCallBack<JSONObject> listener) {
		// TreeMap keeps its keys sorted, so post receives the fields in alphabetical order
		// whatever order they are put in; password login always sends the fixed type DRIVER with
		// phone and pwd.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("phone", phone);
		params.put("pwd", passWord);
		params.put("type", "DRIVER");
		post("/driver/loginregister/appUserLogin", params, listener);
	}

	// 验证码登录
	public void appUserCodeLogin(String phone, String verifyCode,
                                 MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("phone", phone);
		params.put("verifyCode", verifyCode);
		params.put("type", "DRIVER");
		// Unlike password login, this call also names the SMS scene, DRIVER_LOGIN, alongside the
		// code.
		params.put("sceneType", "DRIVER_LOGIN");
		post("/driver/loginregister/appUserCodeLogin", params, listener);
	}

	// 用户注册第一步：提交手机号
	public void registerSetPhone(String phone, String verifyCode,
                                 MainApplication.ResponseCallBack<JSONObject> listener) {
		// Step one of registration sends the code under scene DRIVER_REG; registerSetPwd then
		// sends the phone again with the chosen password, so callers pass the same phone to both
		// calls.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("phone", phone);
		params.put("sceneType", "DRIVER_REG");
		params.put("verifyCode", verifyCode);
		post("/driver/loginregister/appRegisterSetPhone", params, listener);
	}

	// 用户注册第二步：提交密码
	public void registerSetPwd(String phone, String pwd,
                               MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("phone", phone);
		params.put("pwd", pwd);
		params.put("type", "DRIVER");
		post("/driver/loginregister/appRegisterSetPwd", params, listener);
	}

	// 发送短信验证码
	public void validateSms(String mobile, String type,
                            MainApplication.ResponseCallBack<JSONObject> listener) {
		// The scene comes from the caller; the code-login, registration and forgot-password
		// requests in this class send DRIVER_LOGIN, DRIVER_REG and DREVER_FORGOT_PWD with their
		// codes.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("phone", mobile);
		params.put("sceneType", type);
		post("/driver/verifycode/getVerifyCode", params, listener);
	}

	// 忘记密码第一步 ： 提交回发验证码
	public void userForgetPwdFirst(String mobile, String verifyCode,
                                   MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("phone", mobile);
		params.put("sceneType", "DREVER_FORGOT_PWD");
		params.put("verifyCode", verifyCode);
		post("/driver/user/userForgetPwdFirst", params, listener);
	}

	// 忘记密码第二步 ： 确定修改密码
	public void userForgetPwdSecond(String phone, String fistPwd,
                                    String secondPwd, MainApplication.ResponseCallBack<JSONObject> listener) {
		// Step two of the reset sends both password entries, fistPwd and secondPwd, with the phone
		// from step one and type DRIVER.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("phone", phone);
		params.put("fistPwd", fistPwd);
		params.put("secondPwd", secondPwd);
		params.put("type", "DRIVER");
		post("/driver/user/userForgetPwdSecond", params, listener);
	}

	// 修改密码
	public void shipperUpdatePwd(String fistPwd, String secondPwd,
                                 MainApplication.ResponseCallBack<JSONObject> listener) {
		// Unlike the forgot-password flow, only the two password fields are sent, with no phone or
		// type.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("fistPwd", fistPwd);
		params.put("secondPwd", secondPwd);
		post("/driver/user/shipperUpdatePwd", params, listener);
	}

	// 获取个人信息
	public void userInfo(MainApplication.ResponseCallBack<JSONObject> listener) {
		post("/driver/user/userInfo", null, listener);
	}

	// 获取司机钱包接口
	public void getWalletBanlanceListPage(int pageNo,
                                          MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// The page number is sent as text, so pageNo 3 becomes "3".
		params.put("pageNo", "" + pageNo);
		post("/driver/getWalletBanlanceListPage", params, listener);
	}

	// 申请提现接口
	public void saveShipperWithdrawalsApply(String amount,
                                            String bankOpenName, String bankUsername, String cardAccount,
			MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// All four withdrawal fields are put as given, with no empty check, unlike updateUserInfo.
		params.put("amount", amount);
		params.put("bankOpenName", bankOpenName);
		params.put("bankUsername", bankUsername);
		params.put("cardAccount", cardAccount);
		post("/driver/saveWithdrawalsApply", params, listener);
	}

	// 修改个人信息
	public void updateUserInfo(String name, String pic, String provinceId,
			String cityId, String districtId, String addressInfo,
			MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Each field is added only when StringUtil.isEmpty reports it as not empty. A call with
		// name "abc" and every other field empty sends a single name field. With all six fields
		// empty, an empty map is still posted.
		if (!StringUtil.isEmpty(name)) {
			params.put("name", name);
		}
		if (!StringUtil.isEmpty(pic)) {
			params.put("pic", pic);
		}
		if (!StringUtil.isEmpty(provinceId)) {
			params.put("provinceId", provinceId);
		}
		if (!StringUtil.isEmpty(cityId)) {
			params.put("cityId", cityId);
		}
		if (!StringUtil.isEmpty(districtId)) {
			params.put("districtId", districtId);
		}
		if (!StringUtil.isEmpty(addressInfo)) {
			params.put("addressInfo", addressInfo);
		}
		post("/driver/user/updateUserInfo", params, listener);
	}

	// 获取版本接口
	public void versionInfo(MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Always asks with the fixed code DRIVER_ANDROID; the caller supplies nothing.
		params.put("code", "DRIVER_ANDROID");
		post("/driver/version/versionInfo", params, listener);
	}

	// 意见反馈
	public void saveFeedback(String content,
                             MainApplication.ResponseCallBack<JSONObject> listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("content", content);
		post("/driver/feedback/saveFeedback", params, listener);
	}

	// 启动页接口
	public void getAppStartPage(MainApplication.ResponseCallBack<JSONObject> listener) {
		post("/driver/advertisement/getAppStartPage", null, listener);
	}

	/**
	 * Preference store name shared by the token, user id, user info and address entries below;
	 * clearLogin and logout both call Preference.clear on it.
	 */
	public static final String FILE = "saveUserNamePwd";

	public static final String TOKEN = "token";

	public static final String USERID = "userid";

	public static final String USERINFO = "userInfo";

	/**
	 * Private, so the address is reached only through saveAddressInfo and getAddressInfo.
	 */
	private static final String ADDRESS_INFO = "addressInfo";

	/**
	 * The save methods write through mainApplication, while the matching static getters take any
	 * Context, so a value saved here can be read where no UserAPI instance exists.
	 */
	public void saveToken(String token) {
		Preference.putString(FILE, mainApplication, TOKEN, token);
	}

	public static String getToken(Context ctx) {
		return Preference.getString(FILE, ctx, TOKEN);
	}

	public void saveUserId(String userId) {
		Preference.putString(FILE, mainApplication, USERID, userId);
	}

	public static String getUserId(Context ctx) {
		return Preference.getString(FILE, ctx, USERID);
	}

	public void saveUserInfo(String userInfo) {
		Preference.putString(FILE, mainApplication, USERINFO, userInfo);
	}

	public static String getUserInfo(Context ctx) {
		return Preference.getString(FILE, ctx, USERINFO);
	}

	public void saveAddressInfo(String addressInfo) {
		Preference.putString(FILE, mainApplication, ADDRESS_INFO, addressInfo);
	}

	public static String getAddressInfo(Context ctx) {
		return Preference.getString(FILE, ctx, ADDRESS_INFO);
	}

	/**
	 * 判断登录token是否存在
	 *
	 * @param ctx
	 * @return true 存在 false不存在
	 */
	public static boolean checkLogin(Context ctx) {
		// A missing or empty value counts as logged out.
		String token = Preference.getString(FILE, ctx, TOKEN);
		// Only whether the token is empty is logged, never its value.
		LogUtil.i("lf", "userinfo=" + (TextUtils.isEmpty(token) ? "empty" : "present"));
		if (TextUtils.isEmpty(token)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 清除Preference
	 *
	 * @param context
	 */
	public static void clearLogin(Context context) {
		// Static counterpart of the local half of logout: it sends no server request and opens no
		// screen.
		Preference.clear(FILE, context);
	}

	/**
	 * 注销
	 */
	public void logout(Activity mActivity) {
		// The server logout is sent first, with no callback. Then the local store is cleared, the
		// login screen is opened, and the calling Activity is finished so it does not stay behind
		// the login screen.
		clearUser(null);
		Preference.clear(FILE, mainApplication);
		mainApplication.redirect(LoginActivity.class);
		mActivity.finish();
	}

	/**
	 * 通知服务器注销登录
	 */
	public void clearUser(MainApplication.ResponseCallBack<JSONObject> listener) {
		// An empty map is sent, and unlike the other calls the path has no /driver prefix.
		TreeMap<String, String> params = new TreeMap<String, String>();
		post("/user/logoutLogin", params, listener);
	}

	/**
	 * Each parser returns whatever JsonUtils.fromJson yields for the given text; the list parsers
	 * pass a TypeToken so the element type survives erasure.
	 */
	public static UserInfoEntity parseUserInfoEntity(String jsonUserInfoEntityStr) {
		UserInfoEntity entity = JsonUtils.fromJson(jsonUserInfoEntityStr,
				UserInfoEntity.class);
		return entity;
	}

	public static VersionInfoEntity parseVersionInfoEntity(
			String jsonVersionInfoEntityStr) {
		VersionInfoEntity entity = JsonUtils.fromJson(jsonVersionInfoEntityStr,
				VersionInfoEntity.class);
		return entity;
	}

	public static ArrayList<WalletInfoEntity> parseWalletInfoEntitys(
			String jsonWalletInfoEntityArr) {
		ArrayList<WalletInfoEntity> arrWalletInfoEntity = JsonUtils.fromJson(
				jsonWalletInfoEntityArr,
				new TypeToken<ArrayList<WalletInfoEntity>>() {
				}.getType());
		return arrWalletInfoEntity;
	}

	public static ArrayList<AppStartPageEntity> parseAppStartPageEntitys(
			String jsonAppStartPageEntityArr) {
		ArrayList<AppStartPageEntity> arrAppStartPageEntity = JsonUtils.fromJson(
				jsonAppStartPageEntityArr,
				new TypeToken<ArrayList<AppStartPageEntity>>() {
				}.getType());
		return arrAppStartPageEntity;
	}
}
