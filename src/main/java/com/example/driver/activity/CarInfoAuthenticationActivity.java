/*
 * Collects a driver's vehicle details for authentication and submits them: plate number, plate
 * colour, model, length and four photos (driving licence, front, side, back). onCreate reads the
 * mode stored under "Authen" in the application bundle. It then fetches an upload token and the
 * model and length lists, and in modes "Y" and "RUN" loads the saved record into the form. Each
 * photo is picked, compressed, previewed and uploaded, and the upload key is stored in Preference
 * under its slot's name. setButtonState and checkData decide after each change whether saving is
 * enabled, and authentication sends the ids and photo keys.
 */
package com.example.driver.activity;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.common.tools.PicUtils;
import com.common.tools.Preference;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.model.AuthenticationAPI;
import com.example.driver.model.CarAPI;
import com.example.driver.model.QiNiuAPI;
import com.example.driver.model.entity.CarEntity;
import com.example.driver.model.entity.CommanderEntity;
import com.example.driver.model.entity.ModelEntity;
import com.example.driver.widget.SelectCarLengthPopupWindow;
import com.example.driver.widget.SelectCarModelPopupWindow;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.oblavio.lib.activity.common.ImmersiveActivity;
import org.oblavio.lib.utils.AlertUtil;
import org.oblavio.lib.utils.PictureActivityUtil;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.ClearEditText;

public class CarInfoAuthenticationActivity extends ImmersiveActivity implements View.OnClickListener {

    /**
     * Plate colour code, "YELLOW_CARD" or "BLUE_CARD". Only the RadioGroup listener sets it, so it
     * stays null until a radio button is checked, either by the user or by updateUi.
     */
    private String mCarType;
    private RadioButton yellow_label;
    private RadioButton blue_label;
    private TextView personal_lab;
    private View authenticationAc;

    /**
     * Each photo slot has a preview image and a separate button; only the buttons ending in _phone
     * start a pick.
     */
    private ImageView driving_license, driving_license_phone, car_positive, car_positive_phone, car_side, car_side_phone, car_back, car_back_phone;

    private EditText vehicle_number;
    private RadioGroup vhicle_type;
    /**
     * Server ids of the chosen model and length, not their titles. They stay null until a popup
     * pick or the title lookup in authentication fills them.
     */
    private String mCarModel, mCarLength;
    private TextView modelsTv, commanderTv;
    private LinearLayout models_ll, commander_ll;

    private Button saveBtn;

    /**
     * Photo slot (0 to 3) that the next picked image belongs to.
     */
    private int mType;

    private QiNiuAPI mQiNiuAPI;
    private AuthenticationAPI mAuthenticationAPI;
    private CarAPI mCarAPI;
    private YZApplication mainApplication;
    /**
     * Replaced as a whole when the list requests answer, so a popup opened before that gets the
     * initial empty list.
     */
    private ArrayList<ModelEntity> modelEntityArrayList = new ArrayList<ModelEntity>();
    private ArrayList<CommanderEntity> commanderEntityArrayList = new ArrayList<CommanderEntity>();

    /**
     * Last record loaded by getDriverCarInfoByUserId; updateUi receives it as a parameter.
     */
    private CarEntity mCarEntity;

    /**
     * Current popup selections, passed back into the popups on the next open.
     */
    private CommanderEntity mCommanders;
    private ModelEntity mModels;

    /**
     * Screen mode. "Y" shows a loaded record read-only with the save button hidden, "RUN" loads
     * the record but keeps it editable, and "N" requires all four photo keys before saving.
     */
    private String mAuthen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera or album pick can outlive this screen; the slot it was for comes back.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("mType");
        }
        setContentView(R.layout.activity_car_info_authentication);
        mainApplication = (YZApplication) getApplication();
        mAuthenticationAPI = new AuthenticationAPI(mainApplication);
        mQiNiuAPI = new QiNiuAPI(mainApplication);
        mCarAPI = new CarAPI(mainApplication);

        // The mode must be read before initView, because initView and setButtonState call equals
        // on it.
        Bundle bundle = mainApplication.getBundle();
        if (bundle != null) {
            mAuthen = bundle.getString("Authen");
        }

        // The requests start only after the views are bound, since their callbacks write to those
        // views. The token, model list and length list are each fetched once per creation.
        initView();
        getToken();
        getCarTypeList();
        getAllCarLengthList();
    }

    /**
     * Hides the soft keyboard of whichever view has focus. With nothing focused there is no window
     * token to pass, so it does nothing.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null)  {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Binds the views, routes their clicks to onClick and, for modes "Y" and "RUN", requests the
     * saved record. The final setButtonState sets the starting look of the save button and
     * attaches the plate-number watcher.
     */
    private void initView() {
        findViewById(R.id.top_btn_left).setOnClickListener(this);
        findViewById(R.id.top_btn_right).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText("车辆认证");
        authenticationAc = findViewById(R.id.authenticationAc);

        vehicle_number = (ClearEditText) findViewById(R.id.vehicle_number);
        vhicle_type = (RadioGroup) findViewById(R.id.vhicle_type);
        car_back = (ImageView) findViewById(R.id.car_back);
        car_back_phone = (ImageView) findViewById(R.id.car_back_phone);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        car_side = (ImageView) findViewById(R.id.car_side);
        car_side_phone = (ImageView) findViewById(R.id.car_side_phone);
        car_positive = (ImageView) findViewById(R.id.car_positive);
        car_positive_phone = (ImageView) findViewById(R.id.car_positive_phone);
        driving_license = (ImageView) findViewById(R.id.driving_license);
        driving_license_phone = (ImageView) findViewById(R.id.driving_license_phone);
        modelsTv = (TextView) findViewById(R.id.models);
        commanderTv = (TextView) findViewById(R.id.commander);
        models_ll = (LinearLayout) findViewById(R.id.models_ll);
        commander_ll = (LinearLayout) findViewById(R.id.commander_ll);
        yellow_label = (RadioButton) findViewById(R.id.yellow_label);
        blue_label = (RadioButton) findViewById(R.id.blue_label);
        personal_lab = (TextView) findViewById(R.id.personal_lab);

        saveBtn.setOnClickListener(this);
        authenticationAc.setOnClickListener(this);
        commander_ll.setOnClickListener(this);
        models_ll.setOnClickListener(this);
        car_back.setOnClickListener(this);
        car_back_phone.setOnClickListener(this);
        car_side.setOnClickListener(this);
        car_side_phone.setOnClickListener(this);
        car_positive.setOnClickListener(this);
        car_positive_phone.setOnClickListener(this);
        driving_license.setOnClickListener(this);
        driving_license_phone.setOnClickListener(this);
        personal_lab.setOnClickListener(this);

        // Checking either radio button, including a setChecked call from updateUi, stores the
        // colour code and re-evaluates the save button.
        vhicle_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.yellow_label:
                        mCarType = "YELLOW_CARD";
                        setButtonState();
                        break;
                    case R.id.blue_label:
                        mCarType = "BLUE_CARD";
                        setButtonState();
                        break;
                    default:
                        break;
                }
            }
        });

        // Mode "Y" also hides the save button, so the record can only be viewed. Any mode other
        // than "Y" or "RUN" starts from an empty form.
        if (mAuthen.equals("Y")) {
            getDriverCarInfoByUserId();
            saveBtn.setVisibility(View.GONE);
        } else if (mAuthen.equals("RUN")){
            getDriverCarInfoByUserId();
        }
        setButtonState();
    }

    /**
     * Single click handler for the views bound in initView, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.authenticationAc:
                // 隐藏键盘
                hideKeyboard();
                break;
            case R.id.personal_lab:
                // This label does something only in mode "Y": it opens
                // DriverAuthenticationActivity with the same mode and closes this screen.
                if (mAuthen.equals("Y")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Authen", mAuthen);
                    mainApplication.redirectAndPrameter(DriverAuthenticationActivity.class, bundle);
                    finish();
                }
                break;
            case R.id.models_ll:
                // Opens the model picker on the list as it is now. A pick stores the entity for
                // the next open, the id to submit and the title to show.
                new SelectCarModelPopupWindow(modelEntityArrayList, mModels, CarInfoAuthenticationActivity.this, new SelectCarModelPopupWindow.OnSelectRequirementsPopupWindowListener() {

                    @Override
                    public void onSelectRequirementsClick(ModelEntity models) {
                        mModels = models;
                        mCarModel = models.getId();
                        modelsTv.setText(models.getTitle());
                        setButtonState();
                    }
                });
                break;
            case R.id.commander_ll:
                new SelectCarLengthPopupWindow(commanderEntityArrayList, mCommanders, CarInfoAuthenticationActivity.this, new SelectCarLengthPopupWindow.OnSelectRequirementsPopupWindowListener() {
                    @Override
                    public void onSelectRequirementsClick(CommanderEntity commanders) {
                        mCommanders = commanders;
                        mCarLength = commanders.getId();
                        // The "米" suffix added here is the one authentication appends when
                        // matching a shown length back to its id, so both places must change
                        // together.
                        commanderTv.setText(commanders.getTitle() + "米");
                        setButtonState();
                    }
                });
                break;
            case R.id.driving_license_phone:
                // mType picks the photo slot: 0 driving licence, 1 front, 2 side, 3 back. The
                // compress callback reads it later, and the upload keeps it from its start.
                mType = 0;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.car_positive_phone:
                mType = 1;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.car_side_phone:
                mType = 2;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.car_back_phone:
                mType = 3;
                PictureActivityUtil.doPickPhotoAction(this);
                break;
            case R.id.saveBtn:
                authentication();
                break;
            case R.id.top_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the upload token and stores it in Preference under "token", where onActivityResult
     * reads it for each upload. A response whose code is not 0 shows its msg, and a parse failure
     * is only printed.
     */
    private void getToken() {
        mQiNiuAPI.getToken(new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                closeProgressDialog();
                try {
                    if (response.has("code")
                            && response.getInt("code") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        String qiniuToken = data.getString("token");
                        Preference.putString(getApplication(), "token", qiniuToken);
                    } else {
                        AlertUtil.showToast(CarInfoAuthenticationActivity.this,
                                response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading() {
                super.onLoading();
                showProgressDialog("", "获取数据中,请耐心等待...");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                closeProgressDialog();
            }
        });
    }

    /**
     * In mode "Y" the button is always enabled. Otherwise it stays gray and unclickable until the
     * plate, model label, length label and plate colour are all non-empty; after that, checkData
     * decides using the photo keys.
     */
    private void setButtonState() {
        if (mAuthen.equals("Y")) {
            saveBtn.setClickable(true);
            saveBtn.setBackgroundResource(R.drawable.shape_blue_btn);
        } else {
            if (StringUtil.isEmpty(vehicle_number.getText().toString()) || StringUtil.isEmpty(modelsTv.getText().toString()) ||
                    StringUtil.isEmpty(commanderTv.getText().toString()) || StringUtil.isEmpty(mCarType)) {
                saveBtn.setClickable(false);
                saveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
            } else {
                checkData();
            }

            // The watcher repeats the same check after every edit of the plate number, so typing
            // updates the button without another call here.
            vehicle_number.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtil.isEmpty(vehicle_number.getText().toString()) || StringUtil.isEmpty(modelsTv.getText().toString()) ||
                            StringUtil.isEmpty(commanderTv.getText().toString()) || StringUtil.isEmpty(mCarType)) {
                        saveBtn.setClickable(false);
                        saveBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
                    } else {
                        checkData();
                    }
                }
            });
        }
    }

    /**
     * This method is called when the sending activity has finished, with the
     * result it supplied.
     *
     * @param requestCode The original request code as given to
     *                    startActivityForResult().
     * @param resultCode  From sending activity as per setResult().
     * @param data        From sending activity as per setResult().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A camera result reads the captured image from CAPTURE_IMAGE_TARGET_PATH, while a
            // gallery result resolves the picked image's path from the returned intent. Both
            // compress the image before showing and uploading it. Results other than RESULT_OK are
            // ignored.
            switch (requestCode) {
                case PictureActivityUtil.REQUEST_CODE_CAMERA: {
                    new PictureActivityUtil(this).startCrompressImageTask(
                            PictureActivityUtil.CAPTURE_IMAGE_TARGET_PATH,
                            200,
                            new PictureActivityUtil.ICompressResult() {
                                @Override
                                public void onSuccus(String path) {
                                    // mType is read when compression finishes, so the slot is the
                                    // one current at that moment. Any value other than 0, 1 or 2
                                    // goes to the back photo.
                                    if (mType == 0) {
                                        PicUtils.loadImageView(
                                                CarInfoAuthenticationActivity.this, new File(path),
                                                driving_license);

                                    } else if (mType == 1) {
                                        PicUtils.loadImageView(
                                                CarInfoAuthenticationActivity.this, new File(path),
                                                car_positive);

                                    } else if (mType == 2) {
                                        PicUtils.loadImageView(
                                                CarInfoAuthenticationActivity.this, new File(path),
                                                car_side);

                                    } else {
                                        PicUtils.loadImageView(
                                                CarInfoAuthenticationActivity.this, new File(path),
                                                car_back);
                                    }
                                    // The token is the one getToken stored. If that request has
                                    // not answered yet, whatever Preference holds for "token" is
                                    // passed to the upload.
                                    String token = Preference.getString(getApplication(), "token");
                                    uploadImageToQiniu(path, token);
                                }
                            });
                    break;
                }
                case PictureActivityUtil.REQUEST_CODE_GALLERY: {
                    // Only the gallery case needs the returned intent, to resolve the picked
                    // file's path.
                    String path = PictureActivityUtil.getPickPhotoPath(this,
                            data);
                    new PictureActivityUtil(this).startCrompressImageTask(path,
                            200,
                            new PictureActivityUtil.ICompressResult() {

                                @Override
                                public void onSuccus(String path) {
                                    if (mType == 0) {
                                        PicUtils.loadImageView(
                                                CarInfoAuthenticationActivity.this, new File(path),
                                                driving_license);

                                    } else if (mType == 1) {
                                        PicUtils.loadImageView(
                                                CarInfoAuthenticationActivity.this, new File(path),
                                                car_positive);

                                    } else if (mType == 2) {
                                        PicUtils.loadImageView(
                                                CarInfoAuthenticationActivity.this, new File(path),
                                                car_side);

                                    } else {
                                        PicUtils.loadImageView(
                                                CarInfoAuthenticationActivity.this, new File(path),
                                                car_back);
                                    }
                                    String token = Preference.getString(getApplication(), "token");
                                    uploadImageToQiniu(path, token);
                                }
                            });
                    break;
                }
                default:
                    break;
            }
        }
    }

    // 上传图片到七牛
    private void uploadImageToQiniu(final String filePath, String token) {
        // The slot is the one whose photo this is, even if another button is tapped before the
        // upload completes.
        final int type = mType;
        UploadManager uploadManager = new UploadManager();
        // The extension is everything after the last dot, so "/sdcard/p/a.jpg" gives "jpg". A path
        // with no dot gives lastIndexOf -1, so substring(0) takes the whole path.
        String fileType = filePath
                .substring(filePath.lastIndexOf(".") + 1);
        // The millisecond time keeps successive keys distinct: at 12345 ms the example above
        // becomes "user_custom_avatar_12345.jpg". Every slot uses the same prefix, and slots are
        // told apart only by the Preference name the key is stored under.
        final String key = "user_custom_avatar_"
                + System.currentTimeMillis() + "." + fileType;// 七牛key

        // The dialog opened here is closed in both branches of the completion handler.
        showProgressDialog("", "上传图片中,请耐心等待...");
        uploadManager.put(filePath, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject res) {
                        // info.error中包含了错误信息，可打印调试
                        if (info.isOK()) {
                            closeProgressDialog();
                            Log.i("lf", "Upload Success");
                            // The slot is the one taken when the upload started. The button state
                            // is recomputed afterwards because checkData reads these keys.
                            if (type == 0) {
                                Preference.putString(getApplication(), "mDrivingLicenseKey", key);

                            } else if (type == 1) {
                                Preference.putString(getApplication(), "mCarPositiveKey", key);

                            } else if (type == 2) {
                                Preference.putString(getApplication(), "mCarSideKey", key);

                            } else {
                                Preference.putString(getApplication(), "mCarBackKey", key);
                            }
                            setButtonState();
                        } else {
                            // On failure nothing is stored, so the slot keeps its earlier key if
                            // it had one, and the button state is not recomputed.
                            closeProgressDialog();
                            AlertUtil.showToast(
                                    CarInfoAuthenticationActivity.this,
                                    "上传图片失败，请重新上传");
                            Log.i("lf", "Upload Fail");
                        }
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
    }

    /**
     * Validates in a fixed order and toasts only the first gap: plate colour, plate number, model,
     * length. Photos are not checked here; in mode "N", checkData keeps the button unclickable
     * until all four keys exist.
     */
    private void authentication() {
        String carLicense = vehicle_number.getText().toString().trim();
        String carModel = modelsTv.getText().toString().trim();
        String carLength = commanderTv.getText().toString().trim();

        if (StringUtil.isEmpty(mCarType)) {
            AlertUtil.showToast(this, "请选择车辆类型");
        } else if (StringUtil.isEmpty(carLicense)) {
            AlertUtil.showToast(this, "请输入车牌号码");
        } else if (StringUtil.isEmpty(carModel)) {
            AlertUtil.showToast(this, "请选择车型");
        } else if (StringUtil.isEmpty(carLength)) {
            AlertUtil.showToast(this, "请选择车长");
        } else {
            // Hides the keyboard through the decor view's token, which works even when no view has
            // focus, unlike hideKeyboard.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
            }

            String mDrivingLicenseKey = Preference.getString(getApplication(), "mDrivingLicenseKey");
            String mCarPositiveKey = Preference.getString(getApplication(), "mCarPositiveKey");
            String mCarSideKey = Preference.getString(getApplication(), "mCarSideKey");
            String mCarBackKey = Preference.getString(getApplication(), "mCarBackKey");

            // A record loaded in mode "RUN" shows titles only: the ids of the shown model and
            // length are looked up unless the popups picked them.
            for (ModelEntity model : modelEntityArrayList) {
                if (mCarModel == null && carModel.equals(model.getTitle())) {
                    mCarModel = model.getId();
                }
            }
            // Example: a loaded record showing "4.2米" matches a length whose title is "4.2", so
            // that entry's id becomes mCarLength. The null check keeps a popup pick, and when
            // titles repeat the first match wins.
            for (CommanderEntity commander : commanderEntityArrayList) {
                if (mCarLength == null && carLength.equals(commander.getTitle() + "米")) {
                    mCarLength = commander.getId();
                }
            }
            // Sends the ids picked in the popups (mCarModel, mCarLength), not the displayed text.
            // The photo keys are whatever the last successful uploads stored in Preference.
            mAuthenticationAPI.carInfoAuthen(mCarType, carLicense, mCarModel, mCarLength
                    , mDrivingLicenseKey, mCarPositiveKey, mCarSideKey, mCarBackKey, new YZApplication.YZResponseCallBack() {
                        @Override
                        public void onResponse(JSONObject response) {
                            super.onResponse(response);
                            closeProgressDialog();
                            try {
                                if (response.has("code")
                                        && response.getInt("code") == 0) {
                                    // On success the app goes to MainActivity with menu_id "5";
                                    // this screen is not finished here.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("menu_id", "5");
                                    mainApplication.redirectAndPrameter(MainActivity.class, bundle);
                                } else {
                                    AlertUtil.showToast(CarInfoAuthenticationActivity.this,
                                            response.getString("msg"));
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
    }

    /**
     * Loads the driver's saved vehicle record and hands the parsed entity to updateUi. A non-zero
     * code shows the server's msg instead.
     */
    private void getDriverCarInfoByUserId() {
        mAuthenticationAPI.getDriverCarInfoByUserId(new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                closeProgressDialog();
                try {
                    if (response.has("code")
                            && response.getInt("code") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        // The data object is turned back into text because parseCarEntity parses a
                        // JSON string.
                        mCarEntity = AuthenticationAPI.parseCarEntity(data.toString());
                        updateUi(mCarEntity);
                    } else {
                        AlertUtil.showToast(CarInfoAuthenticationActivity.this,
                                response.getString("msg"));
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
     * Fills the form from a saved record. Titles are shown but mCarModel and mCarLength stay null,
     * which is why authentication looks the ids up by title.
     */
    private void updateUi(CarEntity mCarEntity) {
        if (mCarEntity != null) {
            vehicle_number.setText(mCarEntity.getPlateNumber());
            modelsTv.setText(mCarEntity.getCarType());
            // A record without a length leaves the label empty, as before a pick.
            commanderTv.setText(mCarEntity.getCarLong() == null ? "" : mCarEntity.getCarLong() + "米");

            // Any type other than "YELLOW_CARD" checks blue. The check fires the RadioGroup
            // listener, which sets mCarType.
            if (mCarEntity.getType().equals("YELLOW_CARD")) {
                yellow_label.setChecked(true);
            } else {
                blue_label.setChecked(true);
            }

            PicUtils.loadImageView(this, mCarEntity.getCarFrontPhoto(), car_positive);
            PicUtils.loadImageView(this, mCarEntity.getCarSidePhoto(), car_side);
            PicUtils.loadImageView(this, mCarEntity.getCarBackPhoto(), car_back);
            PicUtils.loadImageView(this, mCarEntity.getTravelPhoto(), driving_license);

            // In mode "Y" the four photo buttons stop taking clicks, while the plate field, radio
            // group and popup rows only lose focusability here.
            if (mAuthen.equals("Y")) {
                vhicle_type.setFocusable(false);
                vehicle_number.setFocusable(false);
                models_ll.setFocusable(false);
                commander_ll.setFocusable(false);
                car_back_phone.setFocusable(false);
                car_back_phone.setClickable(false);
                car_side_phone.setFocusable(false);
                car_side_phone.setClickable(false);
                car_positive_phone.setFocusable(false);
                car_positive_phone.setClickable(false);
                driving_license_phone.setFocusable(false);
                driving_license_phone.setClickable(false);
            }
            // Runs last so the button reflects the filled fields and the plate colour set by the
            // check above.
            setButtonState();
        }
    }

    /**
     * Fetches the car models used by the model popup and the title lookup. The list is replaced
     * whenever the response has a non-null data array, whatever its code. Errors show the Volley
     * message.
     */
    private void getCarTypeList() {
        mCarAPI.getAllCarTypeList(new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                closeProgressDialog();
                try {
                    if (response.has("code")
                            && response.has("data")
                            && !response.isNull("data")) {
                        modelEntityArrayList = CarAPI.parseModelEntitys(response.getJSONArray("data").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                closeProgressDialog();
                AlertUtil.showToast(CarInfoAuthenticationActivity.this,
                        error.getMessage());
            }

            @Override
            public void onLoading() {
                super.onLoading();
                showProgressDialog("", "获取数据中...");
            }
        });
    }

    /**
     * Same pattern as getCarTypeList, but for the lengths used by the length popup and the title
     * lookup in authentication.
     */
    private void getAllCarLengthList() {
        mCarAPI.getAllCarLengthList(new YZApplication.YZResponseCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    if (response.has("code")
                            && response.has("data")
                            && !response.isNull("data")) {
                        commanderEntityArrayList = CarAPI.parseCommanderEntitys(response.getJSONArray("data").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                closeProgressDialog();
                AlertUtil.showToast(CarInfoAuthenticationActivity.this,
                        error.getMessage());
            }

            @Override
            public void onLoading() {
                super.onLoading();
                showProgressDialog("", "获取数据中...");
            }
        });
    }

    /**
     * Last step of the button decision, reached only when the text fields and plate colour are
     * filled. The four photo keys are read from Preference on each call, so an upload that
     * completes later is seen on the next call.
     */
    private void checkData() {
        String mDrivingLicenseKey = Preference.getString(getApplication(), "mDrivingLicenseKey");
        String mCarPositiveKey = Preference.getString(getApplication(), "mCarPositiveKey");
        String mCarSideKey = Preference.getString(getApplication(), "mCarSideKey");
        String mCarBackKey = Preference.getString(getApplication(), "mCarBackKey");

        // Only mode "N" requires the photos; "RUN" or any other mode enables the button without
        // them.
        if (mAuthen.equals("N")) {
            if (!StringUtil.isEmpty(mDrivingLicenseKey) && !StringUtil.isEmpty(mCarPositiveKey) &&
                    !StringUtil.isEmpty(mCarSideKey) && !StringUtil.isEmpty(mCarBackKey)) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pairs with the restore in onCreate under the same "mType" key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mType", mType);
    }
}
