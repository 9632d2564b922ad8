/*
 * Renders each CommanderEntity as one text cell whose look follows the entity's isClick flag.
 * getView inflates item_text only when no recycled row is given and caches a ViewHolder in the
 * row's tag. On every call it re-binds that holder to the entity at the position.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.model.entity.CommanderEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;

/**
 * 管理员，总调度，调度员
 */

public class CommanderAdapter extends BaseObjectAdapter {

    public CommanderAdapter(Context context, ArrayList<CommanderEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // holder stored in the tag. A reused row already carries its holder, so findViewById is
        // not repeated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_text, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommanderEntity object = (CommanderEntity) getItem(position);
        holder.setValues(object, position);
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder<CommanderEntity> {
        private TextView mName;

        public ViewHolder(View convertView) {
            super(convertView);
            mName = (TextView) convertView.findViewById(R.id.name_tv);
        }

        @Override
        public void setValues(CommanderEntity object, int position) {
            final CommanderEntity item = object;
            mName.setText(item.getTitle());
            // Background and text colour are both set in either branch on every bind, so a
            // recycled cell never keeps the selected look of the item it showed before.
            mName.setBackgroundResource(item.isClick()? R.drawable.shape_ed_text  : R.drawable.shape_un_text);
            mName.setTextColor(item.isClick()?mContext.getResources().getColor(R.color.color_ffffff):mContext.getResources().getColor(R.color.color_666666));

        }

    }
}
