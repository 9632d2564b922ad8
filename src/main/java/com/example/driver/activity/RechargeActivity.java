/*
 * Lets the driver pick a recharge amount and a payment method, then submits the recharge. The
 * amount comes either from seven preset tiles or from a typed field, and the method from a
 * three-row list. Two shared fields hold the current choice: mPrice (the amount as text) and mType
 * (the chosen method id). Every selection path updates one of them and then calls setButton, which
 * keeps the submit button's label and enabled state in step. On submit with method "1",
 * offlinePayment sends the amount through PayAPI; a reply code of zero redirects to MainActivity,
 * and any other code shows the server's message.
 */
package com.example.driver.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.view.CashierInputFilter;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.adpter.PayTypeAdapter;
import com.example.driver.model.PayAPI;
import com.example.driver.model.entity.PayTypeEntity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.NoScrollListView;

/**
 * 充值界面
 */
public class RechargeActivity extends ImmersiveActivity implements  View.OnClickListener ,AdapterView.OnItemClickListener{

    /**
     * Seven preset amount tiles. Each tile's click case sets mPrice to its own fixed value, and
     * clearData returns all seven to the unselected look.
     */
    private TextView fifty_yuan, two_hundred_yuan, five_hundred_yuan, one_thousand_yuan, two_thousand_yuan, five_thousand_yuan,
            ten_thousand_yuan;
    private Button sureBtn;
    private ListView type_list;
    private EditText mOther;
    private PayTypeAdapter mPayTypeAdapter;
    /**
     * Backing list for the pay type adapter. addPayTypeData fills it once, before the adapter is
     * created, and each entry's click flag decides which row is drawn as selected.
     */
    private ArrayList<PayTypeEntity> mPayTypeList = new ArrayList<PayTypeEntity>();
    private PayAPI mPayAPI;
    private YZApplication mainApplication;
    /**
     * mPrice starts at "0" so setButton can parse it before any choice is made. mType stays null
     * until a pay type row is tapped, which keeps the submit button disabled.
     */
    private String mPrice = "0",mType;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        mainApplication=(YZApplication) getApplication();
        // PayAPI is built from the application instance, so it must be created after
        // mainApplication is read.
        mPayAPI=new PayAPI(mainApplication);
        initView();
    }
    
    private void initView(){

        // The left top button closes the screen through onClick; the right one is hidden but still
        // takes up its space.
        findViewById(R.id.top_btn_left).setOnClickListener(this);
        findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText("充值");
        
        sureBtn = (Button) findViewById(R.id.sureBtn);
        type_list = (NoScrollListView) findViewById(R.id.type_list);
        fifty_yuan = (TextView) findViewById(R.id.fifty_yuan);
        two_hundred_yuan = (TextView) findViewById(R.id.two_hundred_yuan);
        five_hundred_yuan = (TextView) findViewById(R.id.five_hundred_yuan);
        one_thousand_yuan = (TextView) findViewById(R.id.one_thousand_yuan);
        two_thousand_yuan = (TextView) findViewById(R.id.two_thousand_yuan);
        five_thousand_yuan = (TextView) findViewById(R.id.five_thousand_yuan);
        ten_thousand_yuan = (TextView) findViewById(R.id.ten_thousand_yuan);
        mOther = (EditText) findViewById(R.id.other);
        // Typed amounts pass through CashierInputFilter before they reach the field, so mPrice
        // only ever receives text that this filter lets through.
        InputFilter[] filters={new CashierInputFilter()};
        mOther.setFilters(filters);

        fifty_yuan.setOnClickListener(this);
        two_hundred_yuan.setOnClickListener(this);
        five_hundred_yuan.setOnClickListener(this);
        one_thousand_yuan.setOnClickListener(this);
        two_thousand_yuan.setOnClickListener(this);
        five_thousand_yuan.setOnClickListener(this);
        ten_thousand_yuan.setOnClickListener(this);
        
        mOther.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("lf", "mOther.getText().toString().trim()="+mOther.getText().toString().trim());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Only non-blank text takes over the amount. Each preset tap calls setText(""),
                // which runs this method with empty text, and skipping that case keeps the preset
                // value in mPrice.
                if (mOther.getText().toString().trim().length() > 0) {
                    // Typing deselects every preset tile, so only the typed amount looks chosen.
                    clearData();
                    mPrice = mOther.getText().toString().trim();
                    setButton();
                }
            }
        });
        
        sureBtn.setOnClickListener(this);
        type_list.setOnItemClickListener(this);
        
        // The first setButton call below confirms this disabled state, because the amount is still
        // "0" and no pay type is set.
        sureBtn.setEnabled(false);
        
        // The list must be filled before the adapter is built on top of it.
        addPayTypeData();
        mPayTypeAdapter = new PayTypeAdapter(this, mPayTypeList);
        type_list.setAdapter(mPayTypeAdapter);

        // Sets the starting label to "立即充值(0元)" with the gray background.
        setButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sureBtn:
                // setButton only enables this button once mType is non-empty, so mType is set
                // whenever this line runs. Id "1" is the offline entry from addPayTypeData and
                // sends the current mPrice.
                if(mType.equals("1")){
                    offlinePayment(mPrice);
                }else if(mType.equals("2")){
                    
                }else if(mType.equals("3")){
                    
                }
                break;
            case R.id.fifty_yuan:
                // Every preset case follows the same order: reset all tiles, highlight this one
                // with the selected background and white text, set mPrice, refresh the button,
                // then empty the typed field. For example, tapping the 200 tile gives mPrice "200"
                // and the label "立即充值(200元)".
                clearData();
                fifty_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ed_text));
                fifty_yuan.setTextColor(getResources().getColor(R.color.color_ffffff));
                mPrice = "50";
                setButton();
                // Emptying the typed field fires afterTextChanged with blank text, which that
                // method ignores, so mPrice stays "50".
                mOther.setText("");
                break;
            case R.id.two_hundred_yuan:
                clearData();
                two_hundred_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ed_text));
               
                two_hundred_yuan.setTextColor(getResources().getColor(R.color.color_ffffff));
                mPrice = "200";
                setButton();
                mOther.setText("");
                break;

            case R.id.five_hundred_yuan:
                clearData();
                five_hundred_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ed_text));
               
                five_hundred_yuan.setTextColor(getResources().getColor(R.color.color_ffffff));
                mPrice = "500";
                setButton();
                mOther.setText("");
                break;

            case R.id.one_thousand_yuan:
                clearData();
                one_thousand_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ed_text));
                
                one_thousand_yuan.setTextColor(getResources().getColor(R.color.color_ffffff));
                mPrice = "1000";
                setButton();
                mOther.setText("");
                break;

            case R.id.two_thousand_yuan:
                clearData();
                two_thousand_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ed_text));
                
                two_thousand_yuan.setTextColor(getResources().getColor(R.color.color_ffffff));
                mPrice = "2000";
                setButton();
                mOther.setText("");
                break;

            case R.id.five_thousand_yuan:
                clearData();
                five_thousand_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ed_text));
                
                five_thousand_yuan.setTextColor(getResources().getColor(R.color.color_ffffff));
                mPrice = "5000";
                setButton();
                mOther.setText("");
                break;

            case R.id.ten_thousand_yuan:
                clearData();
                ten_thousand_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_ed_text));
                
                ten_thousand_yuan.setTextColor(getResources().getColor(R.color.color_ffffff));
                mPrice = "10000";
                setButton();
                mOther.setText("");
                break;
                
            case R.id.top_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Puts every preset tile back to the unselected background and gray text. Callers then
     * highlight at most one tile.
     */
    private void clearData(){ 
        fifty_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_un_text));
        two_hundred_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_un_text));
        five_hundred_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_un_text));
        one_thousand_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_un_text));
        two_thousand_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_un_text));
        five_thousand_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_un_text));
        ten_thousand_yuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_un_text));
        
        fifty_yuan.setTextColor(getResources().getColor(R.color.color_666666));
        two_hundred_yuan.setTextColor(getResources().getColor(R.color.color_666666));
        five_hundred_yuan.setTextColor(getResources().getColor(R.color.color_666666));
        one_thousand_yuan.setTextColor(getResources().getColor(R.color.color_666666));
        two_thousand_yuan.setTextColor(getResources().getColor(R.color.color_666666));
        five_thousand_yuan.setTextColor(getResources().getColor(R.color.color_666666));
        ten_thousand_yuan.setTextColor(getResources().getColor(R.color.color_666666));
    } 
    
    /**
     * Clears the selected flag on every pay type. onItemClick calls this first, so only the tapped
     * row can end up marked.
     */
    private void clearPayTypeList(){
        for(PayTypeEntity entity : mPayTypeList){
            entity.setClick(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        PayTypeEntity payTypeEntity=(PayTypeEntity) parent.getItemAtPosition(position);
        // All flags are reset before the tapped entry is set, so at most one row stays selected
        // after the check below.
        clearPayTypeList();
        if(!payTypeEntity.isClick()){
            payTypeEntity.setClick(true);
        }else{
            payTypeEntity.setClick(false);
        }
        // mType comes from the tapped row whatever its flag, so a pay type stays chosen for
        // setButton.
        mType=payTypeEntity.getId();
        setButton();
        // Redraws the rows so they match the changed click flags.
        mPayTypeAdapter.notifyDataSetChanged();
    }
    
    /**
     * Builds the three fixed pay types with ids "1", "2" and "3". onClick compares mType against
     * these id strings.
     */
    private void addPayTypeData(){
        PayTypeEntity payTypeEntity = new PayTypeEntity();
        payTypeEntity.setId("1");
        payTypeEntity.setTitle("线下支付");
        mPayTypeList.add(payTypeEntity);
        
        payTypeEntity = new PayTypeEntity();
        payTypeEntity.setId("2");
        payTypeEntity.setTitle("微信支付");
        mPayTypeList.add(payTypeEntity);
        
        payTypeEntity = new PayTypeEntity();
        payTypeEntity.setId("3");
        payTypeEntity.setTitle("支付宝支付");
        mPayTypeList.add(payTypeEntity);
    }
    
    /**
     * The button is enabled only when both an amount above zero and a pay type are set; the
     * starting "0" is no amount. The label always shows the current amount, e.g. "立即充值(200元)".
     */
    private void setButton(){
        sureBtn.setText("立即充值("+mPrice+"元)");
        // The amount must be non-empty and parse to more than zero, and a type must be set. For
        // example, mPrice "0.5" with mType "1" enables the button, while "0" keeps it disabled
        // even with a type chosen.
        if(!StringUtil.isEmpty(mPrice)&&Double.parseDouble(mPrice)>0&&!StringUtil.isEmpty(mType)){
            sureBtn.setEnabled(true);
            sureBtn.setBackgroundResource(R.drawable.shape_blue_btn);
        }else{
            sureBtn.setEnabled(false);
            sureBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
        }
    }
    
    private void offlinePayment(String price){
        // Sends an empty first argument, the amount string, and two constant labels. The
        // callback's onLoading shows the progress dialog, and both the response and error paths
        // close it.
        mPayAPI.offlinePayment("", price, "OFFLINEPAYMENT", "RECHARGE_PAY", new YZApplication.YZResponseCallBack() {  
            @Override  
            public void onResponse(JSONObject response) {  
                super.onResponse(response);
                closeProgressDialog();
                try {
                    // Success requires a "code" field equal to 0. Any other reply shows its "msg"
                    // as a toast; if reading a field throws, the exception is caught and only
                    // printed.
                    if(response.has("code") && response.getInt("code")==0){
                        Bundle bundle = new Bundle();
                        // MainActivity receives menu_id "5" through redirectAndPrameter.
                        bundle.putString("menu_id", "5");
                        mainApplication.redirectAndPrameter(MainActivity.class, bundle);                              
                    }else {  
                        AlertUtil.showToast(RechargeActivity.this, response.getString("msg"));
                    } 
                }catch (Exception e) { 
                    e.printStackTrace();
                }    
            } 
       
            @Override
            public void onLoading() {  
                super.onLoading();  
                showProgressDialog("","充值中,请耐心等待...");  
            }   
       
            @Override  
            public void onErrorResponse(VolleyError error) {  
                super.onErrorResponse(error);                 
                // Closing the dialog on a network error gives control back to the screen. mPrice
                // and mType are left as they were, so the user can submit again.
                closeProgressDialog();
            }   
        });  
    }
   
}
