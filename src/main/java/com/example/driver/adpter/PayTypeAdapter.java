/*
 * List adapter that inflates item_pay_type once per row view and keeps its name and check box in a
 * ViewHolder stored as the view's tag, so reused rows skip the lookups.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.model.entity.PayTypeEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;

/**
 * 支付方式adapter: the pay type's name and a check mark on the chosen one.
 */
public class PayTypeAdapter extends BaseObjectAdapter {

    public PayTypeAdapter(Context context, ArrayList<PayTypeEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout params of the XML root are not applied.
            convertView = mInflater.inflate(R.layout.item_pay_type, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused view always carries the holder that was set when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        // The data list is taken to hold PayTypeEntity; any other type fails this cast.
        PayTypeEntity object = (PayTypeEntity) getItem(position);
        holder.setValues(object, position);
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder<PayTypeEntity> {
        private TextView mTitle;
        private CheckBox mSelect;

        public ViewHolder(View convertView) {
            super(convertView);
            mTitle = (TextView) convertView.findViewById(R.id.name_tv);
            mSelect = (CheckBox) convertView.findViewById(R.id.select_cb);
        }

        @Override
        public void setValues(PayTypeEntity object, int position) {
            // isClick drives the check mark, so changing the chosen type means updating each
            // entity.
            mTitle.setText(object.getTitle());
            // The check box only shows the state; a tap goes to the list's item click.
            mSelect.setChecked(object.isClick());
        }
    }
}
