/*
 * Shows a bottom dialog that lists car lengths in a grid and reports one chosen entry back to the
 * caller. The constructor builds and shows the dialog, binds an adapter to the caller's list, and
 * wires item taps, the back button, the confirm button and the hardware back key. Item taps change
 * the shared mCommanders selection and the click flags on the list's entities, and then setButton
 * decides whether confirm is enabled. Confirm passes mCommanders to the listener and dismisses the
 * dialog.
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
import com.example.driver.model.entity.CommanderEntity;

import java.util.ArrayList;

import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.widget.NoScrollGridView;

public class SelectCarLengthPopupWindow {
    private Context mContext;
    private View mContentView;
    private Dialog mDialog;

    private ImageButton mBackIBtn;
    private TextView mTitleTv;
    private Button mSureBtn;

    private InputMethodManager mInputMethodManager;

    private NoScrollGridView commanderGridView;//车长
    private CommanderAdapter commanderAdapter;
    /**
     * Current selection. It starts as the caller's value and becomes null when the picked entry is
     * tapped a second time.
     */
    private CommanderEntity mCommanders;
    /**
     * The constructor replaces this with the caller's own list, so click flags set here stay on
     * the caller's entities after the dialog closes.
     */
    private ArrayList<CommanderEntity> mCommanderList = new ArrayList<>();

    private OnSelectRequirementsPopupWindowListener mListener;

    /**
     * All setup runs here. The view lookups work after show() because the content view was already
     * inflated. setButton sees the caller's commanders, so an initial entry with a non-empty title
     * enables confirm at once, even if no grid item is flagged.
     */
    public SelectCarLengthPopupWindow(ArrayList<CommanderEntity> mCommanderLists, CommanderEntity commanders, FragmentActivity context, OnSelectRequirementsPopupWindowListener listener) {
        mListener = listener;
        mContext = context;
        mCommanders = commanders;
        mCommanderList = mCommanderLists;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_select_length, null);
        mDialog = new Dialog(context,R.style.transparentFrameWindowStyle);
        mDialog.setContentView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = mDialog.getWindow();
        assert window != null;
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // An x of 0 leaves the window unshifted sideways. A y offset equal to the display height
        // pushes it down as far as the window manager allows.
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
        mTitleTv.setText("选择车长");
        mSureBtn.setEnabled(false);

        commanderGridView = mContentView.findViewById(R.id.commander);
        // Runs before the adapter is attached because it reads only mCommanders and the confirm
        // button, not the grid.
        setButton();
        commanderAdapter = new CommanderAdapter(mContext,mCommanderList);
        commanderGridView.setAdapter(commanderAdapter);
        commanderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommanderEntity mCommander = (CommanderEntity) parent.getItemAtPosition(position);
                // Picking an entry clears every flag first, so at most one entry in the list is
                // ever flagged as clicked. Tapping the picked entry again deselects it.
                if(!mCommander.isClick()){
                    clearCommanderList();
                    mCommander.setClick(true);
                    mCommanders = mCommander;
                }else{
                    mCommander.setClick(false);
                    mCommanders = null;
                }
                // Redraws the grid so the new click flags show, then re-evaluates confirm for the
                // updated mCommanders.
                commanderAdapter.notifyDataSetChanged();
                setButton();
            }
        });

        // Besides hiding the keyboard, this stores mInputMethodManager, which the back button
        // handler reads later.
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
                // Returning false lets the back key event go on to other handlers after the
                // dismiss.
                return false;
            }
        });
    }

    private void setListener(){
        mBackIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is null only if closeKeyboard skipped its setup. The content view's
                // token targets this dialog's window, not the activity's.
                if(mInputMethodManager != null) {
                    mInputMethodManager.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
                }
                mDialog.dismiss();
            }
        });

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is enabled only while mCommanders is non-null with a non-empty title, so
                // a tap delivers such an entity.
                mListener.onSelectRequirementsClick(mCommanders);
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
            // The cast holds because the constructor accepts only a FragmentActivity.
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
            mInputMethodManager.hideSoftInputFromWindow(((FragmentActivity) mContext).getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Has three outcomes. With no selection, the button is disabled with the gray drawable. With a
     * selection whose title is empty, it is disabled with the light color. With a titled
     * selection, it is enabled with the full color. For example, tapping a titled entry sets
     * mCommanders and enables confirm, and tapping it again nulls mCommanders and disables it.
     */
    private void setButton(){
        if(mCommanders == null){
            mSureBtn.setEnabled(false);
            mSureBtn.setBackgroundResource(R.drawable.shape_blue_gray_btn);
        }else{
            if(StringUtil.isEmpty(mCommanders.getTitle())){
                mSureBtn.setEnabled(false);
                mSureBtn.setBackgroundResource(R.color.color_99daff);
            }else {
                mSureBtn.setEnabled(true);
                mSureBtn.setBackgroundResource(R.color.color_00a3ff);
            }
        }
    }

    /**
     * Clears the flag on every entity in the caller's list. It runs before a new pick so that only
     * the new entry stays flagged.
     */
    private void clearCommanderList(){
        for(CommanderEntity entity : mCommanderList){
            entity.setClick(false);
        }
    }

    /**
     * Called only from the confirm button. Closing through the back button, an outside tap or the
     * back key never reaches it.
     */
    public interface OnSelectRequirementsPopupWindowListener{
        void onSelectRequirementsClick(CommanderEntity commanders);
    }
}
