/*
 * Shows the driver's profile summary (name, masked phone, avatar, balance and verification state)
 * and routes each tapped row to an activity, a web page or the phone dialer. Each onResume calls
 * getUserInfo. On code 0 it parses "data" into mUserInfoEntity, saves the same JSON through
 * UserAPI and passes it to updateUi. The avatar and authentication taps need mUserInfoEntity and
 * do nothing until one fetch has succeeded.
 */
package com.example.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.tools.MyUtils;
import com.common.tools.PicUtils;
import com.common.view.CircleImageView;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.DriverAuthenticationActivity;
import com.example.driver.activity.MyWalletActivity;
import com.example.driver.activity.PersonalCenterActivity;
import com.example.driver.activity.SetPasswordActivity;
import com.example.driver.activity.SettingActivity;
import com.example.driver.model.UserAPI;
import com.example.driver.model.entity.UserInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.utils.UiUtil;

public class Fragment_my extends Fragment implements View.OnClickListener {


    private RelativeLayout balance_relate;
    private RelativeLayout score_relate;//评分
    private RelativeLayout account_relate;//账号安全
    private RelativeLayout setting_relate;//设置
    private RelativeLayout customer_service_relate;//客服
    private TextView head_name;
    private TextView head_tel;
    private TextView authentication;//认证
    private CircleImageView iv_avatar;
    /**
     * Null until the first successful reply. Later replies with code 0 replace it.
     */
    private UserInfoEntity mUserInfoEntity;
    private UserAPI mUserAPI;
    private YZApplication mApp;
    private TextView balance;
    private RelativeLayout statistics_relate;//数据统计
    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once; a recreated view hierarchy reuses the first inflated view and its
        // listeners.
        if (mainView == null) {
            mApp = YZApplication.getInstance();
            mUserAPI = new UserAPI(mApp);
            mainView = inflater.inflate(R.layout.fragment_my, container, false);
            initView(mainView);
        }
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View mView) {
        balance_relate = (RelativeLayout) mView.findViewById(R.id.balance_relate);
        score_relate = (RelativeLayout) mView.findViewById(R.id.score_relate);
        account_relate = (RelativeLayout) mView.findViewById(R.id.account_relate);
        setting_relate = (RelativeLayout) mView.findViewById(R.id.setting_relate);
        customer_service_relate = (RelativeLayout) mView.findViewById(R.id.customer_service_relate);
        head_name = (TextView) mView.findViewById(R.id.head_name);
        head_tel = (TextView) mView.findViewById(R.id.head_tel);
        authentication = (TextView) mView.findViewById(R.id.authentication);
        iv_avatar = (CircleImageView) mView.findViewById(R.id.iv_avatar);
        balance = (TextView) mView.findViewById(R.id.balance);
        statistics_relate = (RelativeLayout) mView.findViewById(R.id.statistics_relate);
        score_relate.setOnClickListener(this);
        balance_relate.setOnClickListener(this);
        statistics_relate.setOnClickListener(this);
        account_relate.setOnClickListener(this);
        setting_relate.setOnClickListener(this);
        customer_service_relate.setOnClickListener(this);
        iv_avatar.setOnClickListener(this);
        authentication.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so edits made in the screens opened from here show on return.
        getUserInfo();
    }

    @Override
    public void onClick(View view) {
        // A fresh bundle per click. Only the avatar, authentication and account branches put
        // values in it.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_avatar://个人资料
                // Without a fetched profile the tap is ignored rather than opening
                // PersonalCenterActivity with no data.
                if (mUserInfoEntity != null) {
                    bundle.putSerializable("UserInfo", mUserInfoEntity);
                    mApp.redirectAndPrameter(PersonalCenterActivity.class, bundle);
                }
                break;
            case R.id.authentication://司机认证
                if (mUserInfoEntity != null) {
                    // Passes only the authen status string, the same value updateUi uses to choose
                    // the label.
                    bundle.putString("Authen", mUserInfoEntity.getAuthen());
                    mApp.redirectAndPrameter(DriverAuthenticationActivity.class, bundle);
                }
                break;
            case R.id.balance_relate://我的账户
                mApp.redirect(MyWalletActivity.class);
                break;
            case R.id.score_relate:
                // The web page receives the stored user id as its userId query value.
                mApp.redirectWeb("我的评分", "http://h5.freight.example/web_wap/h5/driver/myScore?userId=" + UserAPI.getUserId(getActivity()));
                break;
            case R.id.account_relate:
                // SetPasswordActivity is opened with Type 2.
                bundle.putInt("Type", 2);
                mApp.redirectAndPrameter(SetPasswordActivity.class, bundle);
                break;
            case R.id.statistics_relate://数据统计
                mApp.redirectWeb("数据统计", "http://h5.freight.example/web_wap/h5/driver/statistics?userId=" + UserAPI.getUserId(getActivity()));
                break;
            case R.id.setting_relate:
                mApp.redirect(SettingActivity.class);
                break;
            case R.id.customer_service_relate:
                // Dials the number held in the call_phone string resource.
                UiUtil.startDialer(getContext(), getString(R.string.call_phone));
                break;
        }
    }

    //获取个人信息
    private void getUserInfo() {
        mUserAPI.userInfo(new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                AlertUtil.closeProgressDialog();
                try {
                    // A missing code, or any code other than 0, goes to the else branch. There a
                    // missing "msg" throws JSONException, which is caught below.
                    if (response.has("code") && response.getInt("code") == 0) {
                        mUserInfoEntity = UserAPI.parseUserInfoEntity(response.getJSONObject("data").toString());
                        // Saves the raw "data" JSON through UserAPI, not the parsed entity.
                        mUserAPI.saveUserInfo(response.getJSONObject("data").toString());
                        updateUi(mUserInfoEntity);
                    } else {
                        AlertUtil.showToast(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply with code 0 but no "data" object ends here, before mUserInfoEntity,
                    // the saved info or the screen change.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                AlertUtil.closeProgressDialog();
            }
        });
    }

    private void updateUi(UserInfoEntity mUserInfoEntity) {
        // A null entity leaves every view as it was.
        if (mUserInfoEntity != null) {
            head_name.setText(mUserInfoEntity.getName());
            //手机号脱敏显示
            if (!StringUtil.isEmpty(mUserInfoEntity.getPhone())) {
                head_tel.setText(MyUtils.replacePhone(mUserInfoEntity.getPhone()));
            }

            PicUtils.loadImageView(getActivity(), mUserInfoEntity.getPic(), iv_avatar);
            // The formatted balance goes after the fixed balance label.
            balance.setText("余额:" + StringUtil.formatMoney(mUserInfoEntity.getWalletBalance()));
            // "Y" shows the verified label and removes the compound drawables. "RUN" shows the
            // in-progress label. Any other value leaves the text as it was.
            if ("Y".equals(mUserInfoEntity.getAuthen())) {
                authentication.setText("已认证");
                authentication.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if ("RUN".equals(mUserInfoEntity.getAuthen())) {
                authentication.setText("认证中");
            }
        }
    }
}
