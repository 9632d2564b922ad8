/*
 * Wheel adapter that turns a list of CityEntity into centred one-line TextViews, created on demand
 * and reused when the wheel passes one back. The list is held, not copied, so changes to it are
 * seen by later calls.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.spinnerwheel.adapters.WheelViewAdapter;
import com.example.driver.model.entity.CityEntity;

import java.util.ArrayList;

/**
 * 地址滚轮adapter: one line of text per place name. A null list shows an empty wheel.
 */
public class AddressDialogAdapter implements WheelViewAdapter {

    private final Context mContext;
    private final ArrayList<CityEntity> mDatas;

    public AddressDialogAdapter(Context context, ArrayList<CityEntity> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getItemsCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Reuses convertView when it is one of this adapter's TextViews. An index outside the list
     * gives null.
     */
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // The wheel already skips such indexes; a null here would make it draw an empty row.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView;
        // A null convertView fails the instanceof test, so a new view is made.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = newTextView();
        }
        textView.setText(mDatas.get(index).getName());
        return textView;
    }

    private TextView newTextView() {
        TextView textView = new TextView(mContext);
        // The wheel replaces these params with its own fixed row height when it adds the view.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                mContext.getResources().getDisplayMetrics());
        // With 16 sp text, this 8 dp padding above and below sets the row height the wheel
        // measures from item 0.
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }
}
