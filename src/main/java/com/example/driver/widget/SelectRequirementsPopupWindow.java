/*
 * Shows a bottom dialog with two grids, one for car length and one for car model, and returns both
 * choices together. The constructor shows the dialog, binds one adapter per caller list, and
 * attaches a tap handler per grid. Each handler updates only its own selection field and its own
 * list's flags. Both handlers call setButton, which enables confirm only when both selections
 * exist and have titles. Confirm passes the pair to the listener and dismisses the dialog.
 */
package com.example.driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.adpter.CommanderAdapter;
import com.example.driver.adpter.ModelsAdapter;
import com.example.driver.model.entity.CommanderEntity;
import com.example.driver.model.entity.ModelEntity;

import java.util.ArrayList;

import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.NoScrollGridView;

public class SelectRequirementsPopupWindow {
    private Context mContext;
    private View mContentView;
    private Dialog mDialog;

    private ImageButton mBackIBtn;
    private TextView mTitleTv;
    private Button mSureBtn;

    private InputMethodManager mInputMethodManager;

    private NoScrollGridView commanderGridView;//车长
    private NoScrollGridView modelGridView;//车型
    private ModelsAdapter modelsAdapter;
    private CommanderAdapter commanderAdapter;
    /**
     * Selected length. It is null after the flagged length is tapped again, and it is independent
     * of mModels.
     */
    private CommanderEntity mCommanders;
    /**
     * Selected model. It is cleared and set only by the model grid handler.
     */
    private ModelEntity mModels;

    /**
     * This list and mModelList are replaced by the caller's lists in the constructor, so click
     * flags set here persist on the caller's entities.
     */
    private ArrayList<CommanderEntity> mCommanderList = new ArrayList<>();
    private ArrayList<ModelEntity> mModelList = new ArrayList<>();

    private OnSelectRequirementsPopupWindowListener mListener;

    /**
     * setButton first runs with both passed-in selections. Only when both are non-null with
     * non-empty titles does confirm start enabled, even though neither is flagged in its grid.
     */
    public SelectRequirementsPopupWindow(ArrayList<CommanderEntity> mCommanderLists,ArrayList<ModelEntity> mModelLists, CommanderEntity commanders, ModelEntity models, FragmentActivity context, OnSelectRequirementsPopupWindowListener listener) {
        mListener = listener;
        mContext = context;
        mCommanders = commanders;
        mModels = models;
        mCommanderList = mCommanderLists;
        mModelList = mModelLists;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_select_requirements, null);
        mDialog = new Dialog(context,R.style.transparentFrameWindowStyle);
        mDialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = mDialog.getWindow();
        assert window != null;
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The x offset of 0 keeps the window unshifted horizontally. A y offset equal to the
        // display height pushes it toward the bottom edge.
        wl.y = mWindowManager.getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        mDialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        mBackIBtn = mContentView.findViewById(R.id.popupwindow_top_btn_right);
        mTitleTv = mContentView.findViewById(R.id.popupwindow_top_title);
        mSureBtn = mContentView.findViewById(R.id.sureBtn);
        mSureBtn.setEnabled(false);

        commanderGridView = mContentView.findViewById(R.id.commander);
        modelGridView = mContentView.findViewById(R.id.models);

        // Safe before the adapters exist because it reads only the two selection fields and the
        // confirm button.
        setButton();

        modelsAdapter = new ModelsAdapter(mContext,mModelList);
        modelGridView.setAdapter(modelsAdapter);

        commanderAdapter = new CommanderAdapter(mContext,mCommanderList);
        commanderGridView.setAdapter(commanderAdapter);
        commanderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommanderEntity mCommander = (CommanderEntity) parent.getItemAtPosition(position);
                // Only the length list is cleared, so picking a length leaves the model choice
                // untouched. At most one length is ever flagged as clicked, and tapping it again
                // deselects it.
                if(!mCommander.isClick()){
                    clearCommanderList();
                    mCommander.setClick(true);
                    mCommanders = mCommander;
                }else{
                    mCommander.setClick(false);
                    mCommanders = null;
                }
                // Only the length grid is redrawn. setButton still checks both fields, so confirm
                // stays disabled until a titled model is also chosen.
                commanderAdapter.notifyDataSetChanged();
                setButton();
            }
        });
        modelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModelEntity mModel = (ModelEntity) parent.getItemAtPosition(position);
                // Only the model list is cleared, so the length choice is kept. At most one model
                // is ever flagged as clicked, and tapping it again deselects it.
                if(!mModel.isClick()){
                    clearModelList();
                    mModel.setClick(true);
                    mModels = mModel;
                }else{
                    mModel.setClick(false);
                    mModels = null;
                }
                // Redraws just the model grid, then re-checks confirm against both the length and
                // the model selection.
                modelsAdapter.notifyDataSetChanged();
                setButton();
            }
        });
        // Stores mInputMethodManager, which the back button handler relies on.
        closeKeyboard();

        setListener();

        mContentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    if(mDialog != null){
                        mDialog.dismiss();
                    }
                }
                // Not consuming the event lets other handlers still see the back key.
                return false;
            }
        });

    }

    private void setListener(){
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is null only if closeKeyboard skipped setup. The content view's token
                // refers to the dialog window.
                if(mInputMethodManager != null) {
                    mInputMethodManager.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
                }
                mDialog.dismiss();
            }
        });

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while confirm is enabled, so both arguments are non-null and
                // carry non-empty titles.
                mListener.onSelectRequirementsClick(mCommanders,mModels);
                if(mDialog != null){
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * 关闭软键盘
     */
    private void closeKeyboard(){
        if(mContentView != null){
            mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The FragmentActivity cast matches the constructor's parameter type. HIDE_NOT_ALWAYS
            // keeps a keyboard that was shown with SHOW_FORCED.
            mInputMethodManager.hideSoftInputFromWindow(((FragmentActivity) mContext).getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * If either selection is missing, confirm is disabled with the gray drawable. If both exist
     * but either title is empty, it is disabled with the light color. Only two titled selections
     * enable it. For example, picking a titled length while mModels is null leaves confirm gray,
     * and then picking a titled model enables it. Deselecting either one disables it again.
     */
    private void setButton(){
        if(mCommanders == null || mModels == null){
            mSureBtn.setEnabled(false);
            mSureBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
        }else{
            if(StringUtil.isEmpty(mCommanders.getTitle()) || StringUtil.isEmpty(mModels.getTitle())){
                mSureBtn.setEnabled(false);
                mSureBtn.setBackgroundResource(R.color.color_99daff);
            }else {
                mSureBtn.setEnabled(true);
                mSureBtn.setBackgroundResource(R.color.color_00a3ff);
            }
        }
    }

    /**
     * Unflags every length in the caller's list before a new length is flagged. The model list is
     * not touched.
     */
    private void clearCommanderList(){
        for(CommanderEntity entity : mCommanderList){
            entity.setClick(false);
        }
    }

    /**
     * Unflags every model before a new one is flagged, leaving the length flags as they are.
     */
    private void clearModelList(){
        for(ModelEntity entity : mModelList){
            entity.setClick(false);
        }
    }

    /**
     * Receives both choices together from the confirm button only. The dialog's other ways of
     * closing do not call it.
     */
    public interface OnSelectRequirementsPopupWindowListener{
        void onSelectRequirementsClick(CommanderEntity commander, ModelEntity models);
    }
}
