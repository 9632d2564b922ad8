/*
 * Screen for adding a subscribed route from a departure area to a destination area. Tapping either
 * area row opens an AddressDialog, and the chosen province and city come back through a listener:
 * their IDs go into the start or end fields, their names into the matching TextView, and the
 * confirm button is then re-evaluated. Confirming sends the four IDs through
 * SupplyOfGoodsAPI.addAppointRoute, shows a progress dialog while loading and closes the screen
 * when the server replies with code 0.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.SupplyOfGoodsAPI;
import com.example.driver.model.entity.CityEntity;
import com.example.driver.widget.AddressDialog;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.StringUtil;

public class AddOnlineRouteActivity extends ImmersiveActivity implements View.OnClickListener {
    private YZApplication mainApplication;
    private SupplyOfGoodsAPI mSupplyOfGoodsAPI;
    //出发地容器
    private LinearLayout delivery_departure_ll;
    private LinearLayout delivery_destination_ll;
    //出发地，目的地行政区域设置
    private TextView delivery_departure;
    private TextView delivery_destination;
    private Button mSureBtn;
    /**
     * The four area IDs stay null until their dialog reports a choice, and Submit passes them as
     * they are.
     */
    private String startProvince;
    private String startCity;
    private String endProvince;
    private String endCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_online_route);
        mainApplication = (YZApplication) getApplication();
        mSupplyOfGoodsAPI = new SupplyOfGoodsAPI(mainApplication);
        initView();
    }


    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.top_btn_left).setOnClickListener(this);
        findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText("添加订阅路线");
        delivery_departure_ll = (LinearLayout) findViewById(R.id.delivery_departure_ll);
        delivery_destination_ll = (LinearLayout) findViewById(R.id.delivery_destination_ll);

        delivery_departure = (TextView) findViewById(R.id.delivery_departure);
        delivery_destination = (TextView) findViewById(R.id.delivery_destination);
        mSureBtn = (Button) findViewById(R.id.sureBtn);

        delivery_departure_ll.setOnClickListener(this);
        delivery_destination_ll.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        // Runs after mSureBtn.setOnClickListener, which makes the button clickable again, so the
        // enabled state must be set last.
        setButton();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_btn_left:
                finish();
                break;
            case R.id.delivery_departure_ll:
                //选择区域 出发地
                AddressDialog departureDialog = new AddressDialog(AddOnlineRouteActivity.this,
                        0);
                departureDialog.show();

                // The listener is attached after show(); it writes the departure IDs and label,
                // then re-checks the button.
                departureDialog.setOnItemChangeListener(new AddressDialog.OnItemChangeListener
                        () {
                    @Override
                    public void onItemChange(CityEntity province, CityEntity city) {
                        startProvince = province.getId();
                        startCity = city.getId();
                        delivery_departure.setText(province.getName() +
                                city.getName());
                        setButton();
                    }
                });
                break;
            case R.id.delivery_destination_ll:
                //选择区域 目的地
                AddressDialog destinationDialog = new AddressDialog(AddOnlineRouteActivity.this,
                        0);
                destinationDialog.show();
                // Same flow as the departure row, but it fills the end IDs and the destination
                // label instead.
                destinationDialog.setOnItemChangeListener(new AddressDialog.OnItemChangeListener
                        () {
                    @Override
                    public void onItemChange(CityEntity province, CityEntity city) {
                        endProvince = province.getId();
                        endCity = city.getId();
                        delivery_destination.setText(province.getName() +
                                city.getName());
                        setButton();
                    }
                });
                break;
            case R.id.sureBtn:
                // setButton turns off clickability while either label is empty, so this branch
                // normally runs only once both areas have text.
                Submit();
                break;
        }
    }

    /**
     * 添加订阅信息
     */
    private void Submit() {
        mSupplyOfGoodsAPI.addAppointRoute(startProvince, startCity,
                endProvince, endCity, new YZApplication.YZResponseCallBack() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The progress dialog from onLoading is closed whatever the reply holds,
                        // so a failed reply never leaves it on screen.
                        super.onResponse(jsonObject);
                        closeProgressDialog();
                        try {
                            // The screen stays open if the code key is missing or is anything
                            // other than 0, and no message is shown.
                            if (jsonObject.has("code")) {
                                if (jsonObject.getInt("code") == 0) {
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoading() {
                        super.onLoading();
                        showProgressDialog("", "添加数据中,请耐心等待...");
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network and server errors only close the progress dialog; the screen
                        // stays open and the choices are kept.
                        super.onErrorResponse(volleyError);
                        closeProgressDialog();
                    }
                });
    }

    /**
     * The check reads the shown labels rather than the stored IDs, so it depends on the labels
     * being empty until a choice is made. With both filled, the button becomes clickable and uses
     * the stronger colour; otherwise it uses the paler colour and cannot be clicked.
     */
    private void setButton() {
        if(!StringUtil.isEmpty(delivery_departure.getText().toString()) && !StringUtil.isEmpty
                (delivery_destination.getText().toString())) {
            mSureBtn.setClickable(true);
            mSureBtn.setBackgroundResource(R.color.color_00a3ff);
        } else {
            mSureBtn.setClickable(false);
            mSureBtn.setBackgroundResource(R.color.color_99daff);
        }
    }

    /**
     * Only delegates to the superclass; the activity releases nothing of its own here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
