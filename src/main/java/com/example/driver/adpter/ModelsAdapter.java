/*
 * Presents ModelEntity items as selectable text cells using the item_text layout. A ViewHolder
 * cached in each row's tag lets getView skip inflation for recycled rows. setValues shows the
 * entity's title and switches background and text colour by its isClick flag.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.model.entity.ModelEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;

/**
 * 数据模型adapter
 */

public class ModelsAdapter extends BaseObjectAdapter {

    public ModelsAdapter(Context context, ArrayList<ModelEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookup happen only for a new row. A recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_text, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ModelEntity object = (ModelEntity) getItem(position);
        holder.setValues(object, position);
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder<ModelEntity> {
        private TextView mTitle;

        public ViewHolder(View convertView) {
            super(convertView);
            mTitle = (TextView) convertView.findViewById(R.id.name_tv);
        }

        @Override
        public void setValues(ModelEntity object, int position) {
            final ModelEntity item = object;
            mTitle.setText(item.getTitle());
            // The selected and unselected styles are both applied explicitly on each bind, so
            // reused cells never carry over the previous entity's state.
            mTitle.setBackgroundResource(item.isClick()? R.drawable.shape_ed_text  : R.drawable.shape_un_text);
            mTitle.setTextColor(item.isClick()?mContext.getResources().getColor(R.color.color_ffffff):mContext.getResources().getColor(R.color.color_666666));

        }

    }
}
