/*
 * Lists notices from NoticeEntity items with time, title, content and an optional image. A click
 * listener supplied by the caller is attached to each row's detail view. Each row stores its
 * entity in that view's tag, so the caller can tell which notice was tapped. getView recycles rows
 * through a ViewHolder kept in the row tag.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.tools.PicUtils;
import com.example.driver.R;
import com.example.driver.model.entity.NoticeEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;
import org.oblavio.lib.utils.StringUtil;
import org.oblavio.lib.utils.TimeUtil;

public class NoticeAdapter extends BaseObjectAdapter {
    /**
     * Supplied by the constructor caller and shared by every row's detail view. The entity for the
     * tapped row is reachable through the clicked view's tag.
     */
    private View.OnClickListener mOnClickListener;

    public NoticeAdapter(Context context, ArrayList<NoticeEntity> datas, View.OnClickListener onClickListener) {
        super(context, datas);
        mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notice, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeEntity object = (NoticeEntity) getItem(position);
        holder.setValues(object, position);
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder<NoticeEntity> {
        private TextView time_tv, title_tv, content_tv, detail_tv;
        private ImageView img;

        public ViewHolder(View convertView) {
            super(convertView);
            time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            detail_tv = (TextView) convertView.findViewById(R.id.detail_tv);
            img = (ImageView) convertView.findViewById(R.id.img);
        }

        @Override
        public void setValues(NoticeEntity object, int position) {
            final NoticeEntity item = object;
            // The creation time is multiplied by 1000L, treating it as seconds and widening to
            // long before the product, so 90 becomes 90000 ms. It is then formatted as
            // year-month-day hour:minute.
            time_tv.setText(TimeUtil.getTime2String(item.getCreateTime() * 1000L, "yyyy-MM-dd HH:mm"));
            title_tv.setText(item.getTitle());
            content_tv.setText(item.getContent());
            // An empty image string hides the ImageView. Otherwise it is shown and loaded.
            // Visibility is set in both branches so a recycled row does not keep the previous
            // notice's state.
            if (StringUtil.isEmpty(item.getImg())) {
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
                PicUtils.loadImageView(mContext, item.getImg(), img);
            }
            // The tag is refreshed on each bind so the shared listener gets the notice currently
            // shown in this row, not the one the recycled view first held.
            detail_tv.setTag(item);
            detail_tv.setOnClickListener(mOnClickListener);
        }

    }
}
