/*
 * Builds goods-order rows from GoodsOrderEntity items. getView reuses recycled rows through a
 * ViewHolder kept in the view tag. setValues fills the route, cargo summary, time, name, send
 * count and picture, and wires the phone icon to dial the order's number.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.tools.PicUtils;
import com.example.driver.R;
import com.example.driver.model.entity.GoodsOrderEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;
import org.oblavio.lib.utils.TimeUtil;
import org.oblavio.lib.utils.UiUtil;

public class GoodsOrderAdapter extends BaseObjectAdapter {

    public GoodsOrderAdapter(Context context, ArrayList<GoodsOrderEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_goods_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoodsOrderEntity object = (GoodsOrderEntity) getItem(position);
        holder.setValues(object, position);
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once in the constructor and reused on every later
     * bind of the same row.
     */
    private class ViewHolder extends BaseViewHolder<GoodsOrderEntity> {
        private TextView route_name, num, time, name, deliveries_num;
        private ImageView phone, image_app;


        public ViewHolder(View convertView) {
            super(convertView);
            route_name = (TextView) convertView.findViewById(R.id.route_name);
            num = (TextView) convertView.findViewById(R.id.num);
            time = (TextView) convertView.findViewById(R.id.time);
            name = (TextView) convertView.findViewById(R.id.name);
            deliveries_num = (TextView) convertView.findViewById(R.id.deliveries_num);
            phone = (ImageView) convertView.findViewById(R.id.phone);
            image_app = (ImageView) convertView.findViewById(R.id.image_app);
        }

        @Override
        public void setValues(GoodsOrderEntity object, int position) {
            final GoodsOrderEntity item = object;
            // Shows the route as start and end address joined by an arrow.
            route_name.setText(item.getStaAddress() + " → " + item.getEndAddress());
            // Joins goods type, weight in tonnes (吨) and car length in metres (米) with slashes.
            // For example, type "A", weight 10 and length 9.6 give "A/10吨/9.6米".
            num.setText(item.getGoodsType() + "/" + item.getGoodWeight() + "吨/" + item.getCarLength() + "米");
            // The raw creation time is formatted by TimeUtil.converTime before display.
            time.setText(TimeUtil.converTime(item.getCreateTime()));
            name.setText(item.getName());
            deliveries_num.setText("发货数：" + item.getSendGoodsNum());
            // PicUtils loads the order's picture into image_app for each bind, so a recycled row
            // gets the current item's image request.
            PicUtils.loadImageView(mContext, item.getPic(), image_app);
            // A new listener is attached on each bind and captures this item. A recycled row
            // therefore dials the phone of the order it currently shows, not an earlier one.
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UiUtil.startDialer(mContext, item.getPhone());
                }
            });
        }

    }
}
