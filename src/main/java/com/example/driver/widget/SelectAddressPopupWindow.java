/*
 * Shows a bottom dialog where the user picks a province, city and district through
 * AddressThreeDialog and types a detailed address. All four values are then passed to the caller's
 * listener. The constructor builds and shows the dialog, makes the region row open the wheel
 * picker, and sets up the back and confirm buttons. The confirm button's background shows whether
 * both the region text and the detail text are filled. Confirm calls the listener and closes only
 * when both are non-empty. The picked CityEntity values sit in fields between the picker callback
 * and the confirm tap.
 */
package com.example.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.model.entity.CityEntity;

import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.ClearEditText;

/**
 * 选择地址的弹出框
 */

public class SelectAddressPopupWindow {
    /**
     * Last region reported by AddressThreeDialog; null until the picker's OK passes a choice.
     */
    private CityEntity mProvince;
    private CityEntity mCity;
    private CityEntity mCounty;
    private Context mContext;
    private InputMethodManager mInputMethodManager;
    private View mContentView;
    private Dialog mDialog;
    private TextView mTitleTv;
    private ImageButton mBackIBtn;
    private Button mSureBtn;
    private LinearLayout select_province_ll;
    private TextView select_province;
    private EditText mDetailedContentEt;
    private OnSelectAddressPopupWindowListener mListener;

    /**
     * The dialog is shown immediately on construction. type 0 titles it as departure and 1 as
     * arrival. Any other value gives a generic title.
     */
    public SelectAddressPopupWindow(int type, FragmentActivity context, OnSelectAddressPopupWindowListener listener) {
        mListener = listener;
        mContext = context;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_select_address, null);
        mDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        mDialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mDialog.getWindow();
        assert window != null;
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        WindowManager mWindowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // Sets the y offset to the display height to push the dialog toward the bottom edge.
        wl.y = mWindowManager.getDefaultDisplay().getHeight();
        Display d = mWindowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is 55% of the display height, truncated: a 1920 px display gives 1056 px.
        wl.height = (int) (d.getHeight() * 0.55); // 设置窗口高度
        mDialog.onWindowAttributesChanged(wl);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        mBackIBtn = (ImageButton) mContentView.findViewById(R.id.popupwindow_top_btn_right);
        mTitleTv = (TextView) mContentView.findViewById(R.id.popupwindow_top_title);
        mSureBtn = (Button) mContentView.findViewById(R.id.sureBtn);
        select_province_ll = (LinearLayout) mContentView.findViewById(R.id.select_province_ll);
        select_province = (TextView) mContentView.findViewById(R.id.select_province);
        // Cast to ClearEditText but stored as EditText; only EditText methods are used later.
        mDetailedContentEt = (ClearEditText) mContentView.findViewById(R.id.detailed_content);

        if (type == 0) {
            mTitleTv.setText("选择出发地");
        } else if (type == 1) {
            mTitleTv.setText("选择到达地");
        } else {
            mTitleTv.setText("选择地址");
        }

        select_province_ll.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("null")
            @Override
            public void onClick(View v) {
                // A new picker is built on every tap of the row. Setting the listener after show()
                // still works, because the picker calls it only from its OK button.
                AddressThreeDialog addressDialog = new AddressThreeDialog(mContext);
                addressDialog.show();
                addressDialog.setOnItemChangeListener(new AddressThreeDialog.OnItemChangeListener() {

                    @Override
                    public void onItemChange(CityEntity province, CityEntity city, CityEntity county) {
                        mProvince = province;
                        mCity = city;
                        mCounty = county;
                        // The three names are joined without a separator, e.g. "X", "Y" and "Z"
                        // give "XYZ"; this text is what the confirm check reads.
                        select_province.setText(province.getName() + city.getName() + county.getName());
                        // Refreshes the confirm colour now that the region text is filled.
                        setButton();
                    }
                });
                setButton();
            }
        });
        setButton();
        // Also stores mInputMethodManager, which the back button needs; if it were unset, the back
        // button would close the dialog without hiding the keyboard.
        closeKeyboard();
        setListener();

        // The back key closes the dialog; returning false lets the event go on to other handlers.
        mContentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Must run after the constructor has looked up mBackIBtn and mSureBtn, since both are used
     * here without checks.
     */
    private void setListener() {
        mBackIBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the keyboard that the detail field raised in this dialog.
                if (mInputMethodManager != null) {
                    mInputMethodManager.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
                }
                mDialog.dismiss();

            }
        });

        mSureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the region text and the detail text must be non-empty, or the tap does
                // nothing and the dialog stays open. The entities passed on are the last ones set
                // by the picker callback.
                if (!StringUtil.isEmpty(select_province.getText().toString())
                        && !StringUtil.isEmpty(mDetailedContentEt.getText().toString())) {
                    mListener.onSelectAddressClick(mProvince, mCity, mCounty, mDetailedContentEt.getText().toString());
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Casts mContext to FragmentActivity to reach the activity's window token, so it relies on the
     * constructor's FragmentActivity argument.
     */
    private void closeKeyboard() {
        if (mContentView != null) {
            mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(((FragmentActivity) mContext).getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the light colour while either field is empty and the darker one when both are filled.
     * The TextWatcher repeats this check after each edit of the detail field.
     */
    private void setButton() {

        if (StringUtil.isEmpty(select_province.getText().toString())
                || StringUtil.isEmpty(mDetailedContentEt.getText().toString())) {
            mSureBtn.setBackgroundResource(R.color.color_99daff);
        } else {
            mSureBtn.setBackgroundResource(R.color.color_00a3ff);
        }

        mDetailedContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isEmpty(select_province.getText().toString())
                        || StringUtil.isEmpty(mDetailedContentEt.getText().toString())) {
                    mSureBtn.setBackgroundResource(R.color.color_99daff);
                } else {
                    mSureBtn.setBackgroundResource(R.color.color_00a3ff);
                }
            }
        });

    }

    /**
     * Called once per successful confirm, with the picked region entries and the non-empty detail
     * text.
     */
    public interface OnSelectAddressPopupWindowListener {
        void onSelectAddressClick(CityEntity province, CityEntity city, CityEntity county, String detailed_content);
    }
}
