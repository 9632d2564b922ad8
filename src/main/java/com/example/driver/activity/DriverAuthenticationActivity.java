/*
 * Runs the driver identity verification screen: it collects a name, an ID card number and five
 * document photos, stores each photo in Qiniu cloud storage, and submits the text with the five
 * storage keys through AuthenticationAPI. onCreate reads the mode string mAuthen from the
 * application bundle, builds the views and fetches an upload token that it keeps in Preference
 * under "token". Tapping a photo button records the slot in mType and starts a pick.
 * onActivityResult compresses the picture, previews it and uploads it. Each successful upload
 * writes its key into a per-slot Preference entry and calls checkData, which decides from the mode
 * and those entries whether the save button is enabled.
 */
package com.example.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.tools.PicUtils;
import com.common.tools.Preference;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.AuthenticationAPI;
import com.example.driver.model.QiNiuAPI;
import com.example.driver.model.entity.DriverEntity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.IDCardUtil;
import org.oblavio.lib.utils.PictureActivityUtil;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.ClearEditText;

/**
 * Acts as the click listener for its own views, so onClick dispatches on view id. It also relies
 * on the inherited showProgressDialog and closeProgressDialog around every network call.
 */
public class DriverAuthenticationActivity extends ImmersiveActivity implements View.OnClickListener {
    /**
     * The screen's container view. Tapping it hides the soft keyboard.
     */
    private View authenticationAc;
    private EditText authentication_name, authentication_card;
    private ImageView card_positive_phone, reverse_positive_phone, card_positive, reverse_positive, license,
            license_phone, qualification_certificate, qualification_certificate_phone, road_transport_business_license,
            road_transport_business_license_phone;
    private Button saveBtn;
    /**
     * Filled only from a successful getDriverInfoByUserId response and then passed straight to
     * updateUi.
     */
    private DriverEntity mDriverEntity;
    private YZApplication mainApplication;
    private AuthenticationAPI mAuthenticationAPI;
    /**
     * Photo slot for the current pick: 0 ID front, 1 ID back, 2 licence, 3 qualification
     * certificate, 4 road transport business licence. Compression reads it again when it
     * finishes, so it must still name the same slot by then; the upload keeps the slot it started
     * with.
     */
    private int mType;
    private TextView car_lab;
    /**
     * Mode string taken from the application bundle. The code compares it with "Y" (verified,
     * read-only), "RUN" and "N". checkData treats every value other than "N" as allowing a save.
     */
    private String mAuthen;
    /**
     * Used here only to fetch the upload token that uploadImageToQiniu later reads back from
     * Preference.
     */
    private QiNiuAPI mQiNiuAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera or album pick can outlive this screen; the slot it was for comes back.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("mType");
        }
        // Must run before initView, which looks up every widget in this layout.
        setContentView(R.layout.activity_driver_authentication);
        mainApplication = (YZApplication) getApplication();
        mAuthenticationAPI = new AuthenticationAPI(mainApplication);
        mQiNiuAPI = new QiNiuAPI(mainApplication);
        // The mode comes from a bundle held by the application object, not from this activity's
        // intent extras.
        Bundle bundle = mainApplication.getBundle();
        if (bundle != null) {
            mAuthen = bundle.getString("Authen");
        }
        initView();
        // Runs after initView. The token arrives asynchronously, so an upload started before it
        // lands uses whatever Preference returns for "token" at that moment.
        getToken();
    }


    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // With no focused view there is no window token to use, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initView() {
        //返回
        findViewById(R.id.top_btn_left).setOnClickListener(this);
        // INVISIBLE rather than GONE, so the title bar keeps the right button's space and the
        // title stays placed as laid out.
        findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText("身份认证");
        authenticationAc = findViewById(R.id.authenticationAc);
        // The widgets are ClearEditText in the layout but are only used through the EditText API
        // here.
        authentication_name = (ClearEditText) findViewById(R.id.authentication_name);
        authentication_card = (ClearEditText) findViewById(R.id.authentication_card);
        card_positive_phone = (ImageView) findViewById(R.id.card_positive_phone);
        reverse_positive_phone = (ImageView) findViewById(R.id.reverse_positive_phone);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        card_positive = (ImageView) findViewById(R.id.card_positive);
        reverse_positive = (ImageView) findViewById(R.id.reverse_positive);
        license = (ImageView) findViewById(R.id.license);
        license_phone = (ImageView) findViewById(R.id.license_phone);
        car_lab = (TextView) findViewById(R.id.car_lab);
        qualification_certificate = (ImageView) findViewById(R.id.qualification_certificate);
        qualification_certificate_phone = (ImageView) findViewById(R.id.qualification_certificate_phone);
        road_transport_business_license = (ImageView) findViewById(R.id.road_transport_business_license);
        road_transport_business_license_phone = (ImageView) findViewById(R.id.road_transport_business_license_phone);
        // The preview images and the "_phone" buttons both get this listener. onClick only acts on
        // the "_phone" ids, so taps on the previews or on the card field do nothing.
        saveBtn.setOnClickListener(this);
        qualification_certificate_phone.setOnClickListener(this);
        road_transport_business_license_phone.setOnClickListener(this);

        authenticationAc.setOnClickListener(this);
        card_positive.setOnClickListener(this);
        reverse_positive.setOnClickListener(this);
        authentication_card.setOnClickListener(this);
        card_positive_phone.setOnClickListener(this);
        reverse_positive_phone.setOnClickListener(this);
        license.setOnClickListener(this);
        license_phone.setOnClickListener(this);
        car_lab.setOnClickListener(this);
        // "Y" loads the stored data and removes the save button entirely. "RUN" loads the data but
        // keeps the button. Any other mode starts with empty fields.
        if (mAuthen.equals("Y")) {
            getDriverInfoByUserId();
            saveBtn.setVisibility(View.GONE);
        } else if (mAuthen.equals("RUN")) {
            getDriverInfoByUserId();
        }
        // Gives the button its first state before any remote data arrives. updateUi calls it again
        // once the fields are filled.
        setButtonState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authenticationAc:
                hideKeyboard();
                break;
            case R.id.car_lab:
                // Vehicle info can be opened from here only when already verified. This screen
                // finishes so Back does not return to it.
                if (mAuthen.equals("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Authen", mAuthen);
                    mainApplication.redirectAndPrameter(CarInfoAuthenticationActivity.class, bundle);
                    finish();
                }
                break;
            case R.id.saveBtn:
                authentication();
                break;
            case R.id.card_positive_phone:
                // The slot is recorded before the picker opens, because the result callback has no
                // other way to know which document the picture is for.
                mType = 0;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.reverse_positive_phone:
                mType = 1;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.license_phone:
                mType = 2;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.qualification_certificate_phone:
                mType = 3;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.road_transport_business_license_phone:
                mType = 4;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.top_btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks fall through untouched, so neither the preview nor the stored key
        // changes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureActivityUtil.REQUEST_CODE_GALLERY:
                    // 从相册中取 的原始路径
                    String path = PictureActivityUtil.getPickPhotoPath(this, data);
                    // The picked file is compressed first. The preview and the upload both run
                    // only in the success callback, and both use the compressed file's path.
                    new PictureActivityUtil(this).startCrompressImageTask(path, 200,
                            new PictureActivityUtil.ICompressResult() {
                                @Override
                                public void onSuccus(String path) {
                                    // mType values outside 0–4 show no preview but still go on to
                                    // upload.
                                    if (mType == 0) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this,
                                                new File(path), card_positive);
                                    } else if (mType == 1) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this,
                                                new File(path), reverse_positive);
                                    } else if (mType == 2) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this,
                                                new File(path), license);
                                    } else if (mType == 3) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this, new File(path),
                                                qualification_certificate);
                                    } else if (mType == 4) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this, new File(path),
                                                road_transport_business_license);
                                    }
                                    // The token is read when compression finishes, not when the
                                    // pick started.
                                    uploadImageToQiniu(path, Preference.getString(getApplication(), "token"));

                                }
                            });
                    break;
                case PictureActivityUtil.REQUEST_CODE_CAMERA:
                    // The camera result is always read from the fixed capture path, so each new
                    // capture replaces the previous file before it is compressed.
                    new PictureActivityUtil(this).startCrompressImageTask(
                            PictureActivityUtil.CAPTURE_IMAGE_TARGET_PATH, 200, new PictureActivityUtil.ICompressResult() {
                                @Override
                                public void onSuccus(String path) {
                                    // Same slot routing as the gallery branch. Keep the two chains
                                    // in step when adding a slot.
                                    if (mType == 0) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this,
                                                new File(path), card_positive);
                                    } else if (mType == 1) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this,
                                                new File(path), reverse_positive);
                                    } else if (mType == 2) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this,
                                                new File(path), license);
                                    } else if (mType == 3) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this, new File(path),
                                                qualification_certificate);
                                    } else if (mType == 4) {
                                        PicUtils.loadImageView(DriverAuthenticationActivity.this, new File(path),
                                                road_transport_business_license);
                                    }
                                    uploadImageToQiniu(path, Preference.getString(getApplication(), "token"));
                                }
                            });
                    break;
            }
        }
    }

    /**
     * 上传图片到七牛云
     *
     * @param filePath filePath
     */
    private void uploadImageToQiniu(final String filePath, String token) {
        // The slot is the one whose photo this is, even if another button is tapped before the
        // upload completes.
        final int type = mType;
        UploadManager uploadManager = new UploadManager();
        // The extension is taken after the last dot, so "/sdcard/a.jpg" gives "jpg". A path with
        // no dot gives lastIndexOf -1, so the substring starts at 0 and the whole path becomes the
        // extension.
        String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
        // Keys look like "user_custom_avatar_<millis>.jpg". The same prefix is used for all five
        // document slots.
        final String key = "user_custom_avatar_" + System.currentTimeMillis() + "." + fileType;
        // Both completion branches close this dialog.
        showProgressDialog("", "上传图片中,请耐心等待...");
        // The final null is the Qiniu upload options argument, so the library defaults apply. The
        // completion handler receives the key back along with the response info.
        uploadManager.put(filePath, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // On failure nothing is written to Preference, so any key from an earlier
                        // successful upload for that slot stays in place.
                        if (info.isOK()) {
                            closeProgressDialog();
                            Log.i("lf", "Upload Success");
                            // The Preference entry is chosen from the slot taken when the upload
                            // started. The save button state is then recomputed.
                            if (type == 0) {
                                Preference.putString(getApplication(), "mIdCardFrontKey", key);
                            } else if (type == 1) {
                                Preference.putString(getApplication(), "mIdCardBackPhotoKey", key);
                            } else if (type == 2) {
                                Preference.putString(getApplication(), "mIdLicenseKey", key);
                            } else if (type == 3) {
                                Preference.putString(getApplication(), "mQualificationCertificateKey", key);
                            } else if (type == 4) {
                                Preference.putString(getApplication(), "mRoadTransportBusinessLicenseKey", key);
                            }
                            // With a slot outside 0–4 no entry is written, but the button state is
                            // still recomputed.
                            checkData();
                        } else {
                            closeProgressDialog();
                            AlertUtil.showToast(DriverAuthenticationActivity.this, "上传图片失败，请重新上传");
                            Log.i("lf", "Upload Fail");
                        }
                        // Logged for both outcomes, after the branch has run.
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
    }

    private void getToken() {
        mQiNiuAPI.getToken(new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // Closed before parsing, so the dialog goes away even when the response is
                // malformed.
                closeProgressDialog();
                try {
                    // A "code" of 0 marks success. Anything else shows the server's "msg". JSON
                    // errors are caught and only printed, so a missing "data" or "token" leaves
                    // the stored token unchanged.
                    if (response.has("code") && response.getInt("code") == 0) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        String token = jsonObject.getString("token");
                        Preference.putString(DriverAuthenticationActivity.this.getApplication(),
                                "token", token);
                    } else {
                        AlertUtil.showToast(DriverAuthenticationActivity.this, response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading() {
                super.onLoading();
                // The dialog shown here is the one closed by onResponse or onErrorResponse.
                showProgressDialog("", "获取数据中,请耐心等待...");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                closeProgressDialog();
            }
        });
    }

    private void authentication() {
        // Both values are trimmed, so a name made only of spaces counts as empty and is rejected.
        final String name = authentication_name.getText().toString().trim();
        final String card = authentication_card.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            AlertUtil.showToast(this, "请输入姓名");
            return;
        }
        // IDCardUtil.verify alone decides whether the card number is acceptable. An empty number
        // reaches this check only if the name passed.
        if (!IDCardUtil.verify(card)) {
            AlertUtil.showToast(this, "请检查身份证是否输入正确");
            return;
        }
        // Uses the decor view's token instead of the focused view, so the keyboard is hidden even
        // when no field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // The photo keys are not held in fields. They are read back from the Preference entries
        // written by uploadImageToQiniu, so whatever those entries hold at this moment is what
        // gets sent.
        String mIdCardFrontKey = Preference.getString(getApplication(), "mIdCardFrontKey");
        String mIdCardBackPhotoKey = Preference.getString(getApplication(), "mIdCardBackPhotoKey");
        String mIdLicenseKey = Preference.getString(getApplication(), "mIdLicenseKey");
        String mQualificationCertificateKey = Preference.getString(getApplication(), "mQualificationCertificateKey");
        String mRoadTransportBusinessLicenseKey = Preference.getString(getApplication(), "mRoadTransportBusinessLicenseKey");
        // Sends the name, card number and the five keys in slot order: ID front, ID back, licence,
        // qualification certificate, road transport licence.
        mAuthenticationAPI.shipperCompanyInfoAuthen(name, card, mIdCardFrontKey, mIdCardBackPhotoKey,
                mIdLicenseKey, mQualificationCertificateKey, mRoadTransportBusinessLicenseKey, new YZApplication.YZResponseCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        super.onResponse(response);
                        closeProgressDialog();
                        try {
                            // On success the same mode is passed on to the vehicle info screen.
                            // Unlike the car_lab path, this screen is not finished.
                            if (response.has("code") && response.getInt("code") == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("Authen", mAuthen);
                                mainApplication.redirectAndPrameter(CarInfoAuthenticationActivity.class, bundle);
                            } else {
                                AlertUtil.showToast(DriverAuthenticationActivity.this, response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoading() {
                        super.onLoading();
                        showProgressDialog("", "上传数据中,请耐心等待...");
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Fetches the saved driver record. It is used in the "Y" and "RUN" modes to pre-fill the form.
     */
    private void getDriverInfoByUserId() {
        mAuthenticationAPI.getDriverInfoByUserId(new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                closeProgressDialog();
                try {
                    if (response.has("code") && response.getInt("code") == 0) {
                        // The "data" object is re-serialised to a string because parseDriverEntity
                        // takes JSON text.
                        mDriverEntity = AuthenticationAPI.parseDriverEntity(response.getJSONObject("data").toString());
                        DriverAuthenticationActivity.this.updateUi(mDriverEntity);
                    } else {
                        AlertUtil.showToast(DriverAuthenticationActivity.this, response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading() {
                super.onLoading();
                showProgressDialog("", "上传数据中,请耐心等待...");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                closeProgressDialog();
            }
        });
    }

    /**
     * Sets the initial button state, then attaches watchers that keep it current while the name or
     * card number is edited.
     */
    private void setButtonState() {
        // The untrimmed text is checked here, so a field holding only spaces still counts as
        // filled for the button state.
        if (StringUtil.isEmpty(authentication_name.getText().toString()) ||
                StringUtil.isEmpty(authentication_card.getText().toString())) {
            saveBtn.setClickable(false);
            saveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
        } else {
            checkData();
        }
        authentication_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields must be non-empty before checkData's photo and mode rules are
                // consulted. If either is empty, the button is disabled whatever photos exist.
                if (!StringUtil.isEmpty(authentication_name.getText().toString()) &&
                        !StringUtil.isEmpty(authentication_card.getText().toString())) {
                    checkData();
                } else {
                    saveBtn.setClickable(false);
                    saveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                }
            }
        });
        authentication_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtil.isEmpty(authentication_name.getText().toString()) &&
                        !StringUtil.isEmpty(authentication_card.getText().toString())) {
                    checkData();
                } else {
                    saveBtn.setClickable(false);
                    saveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                }
            }
        });
    }

    private void updateUi(DriverEntity driverEntity) {
        if (driverEntity != null) {
            // setText fires the text watchers that setButtonState already attached, so the button
            // state is re-evaluated as the fields fill.
            authentication_name.setText(driverEntity.getTrueName());
            authentication_card.setText(driverEntity.getIdCardNo());
            // The stored photos are loaded from the values in the entity, not from a local file.
            // These loads do not write any Preference key.
            PicUtils.loadImageView(this, driverEntity.getIdCardFrontPhoto(), card_positive);
            PicUtils.loadImageView(this, driverEntity.getIdCardBackPhoto(), reverse_positive);
            PicUtils.loadImageView(this, driverEntity.getDrivingPhoto(), license);
            PicUtils.loadImageView(this, driverEntity.getQualificationCertificate(), qualification_certificate);
            PicUtils.loadImageView(this, driverEntity.getRoadTransportLicense(), road_transport_business_license);
            // In verified mode the text fields lose focusability and the photo buttons stop taking
            // clicks, which freezes the form.
            if (mAuthen.equals("Y")) {
                authentication_name.setFocusable(false);
                authentication_card.setFocusable(false);
                card_positive_phone.setClickable(false);
                card_positive_phone.setFocusable(false);
                reverse_positive_phone.setClickable(false);
                reverse_positive_phone.setFocusable(false);
                license_phone.setClickable(false);
                license_phone.setFocusable(false);
                qualification_certificate_phone.setClickable(false);
                qualification_certificate_phone.setFocusable(false);
                road_transport_business_license_phone.setClickable(false);
                road_transport_business_license_phone.setFocusable(false);
            }
            // Re-evaluates the button now that the fields hold the loaded values.
            setButtonState();
        }
    }

    /**
     * In mode "N" all five photo keys must be non-empty to enable saving. For example, four
     * uploaded photos and a missing road transport licence leave the button disabled. In every
     * other mode the button is enabled regardless of the keys.
     */
    private void checkData() {
        String mIdCardFrontKey = Preference.getString(getApplication(), "mIdCardFrontKey");
        String mIdCardBackPhotoKey = Preference.getString(getApplication(), "mIdCardBackPhotoKey");
        String mIdLicenseKey = Preference.getString(getApplication(), "mIdLicenseKey");
        String mQualificationCertificateKey = Preference.getString(getApplication(), "mQualificationCertificateKey");
        String mRoadTransportBusinessLicenseKey = Preference.getString(getApplication(), "mRoadTransportBusinessLicenseKey");
        // Called with the mode unset (null), equals would throw here, as it would in initView.
        if (mAuthen.equals("N")) {
            if (!StringUtil.isEmpty(mIdCardFrontKey) && !StringUtil.isEmpty(mIdCardBackPhotoKey) &&
                    !StringUtil.isEmpty(mIdLicenseKey) && !StringUtil.isEmpty(mQualificationCertificateKey)
                    && !StringUtil.isEmpty(mRoadTransportBusinessLicenseKey)) {
                saveBtn.setClickable(true);
                saveBtn.setBackgroundResource(R.drawable.shape_blue_btn);
            } else {
                saveBtn.setClickable(false);
                saveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
            }
        } else {
            saveBtn.setClickable(true);
            saveBtn.setBackgroundResource(R.drawable.shape_blue_btn);
        }
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves the pending photo slot so that onCreate can restore it if the activity is recreated
     * while the picker is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mType", mType);
    }
}
