/*
 * Lists waybills from WaybillEntity items and shapes each row by the order's status string.
 * getView recycles rows through a ViewHolder in the view tag. setValues fills the waybill number,
 * shipper, addresses, loading date, interval and freight. A switch on getOrderStatus then sets the
 * status note and the action button. The caller's click listener is attached to that button only
 * in the statuses where the driver acts, and the row's WaybillEntity is put in its tag.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.model.entity.WaybillEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;
import org.oblavio.lib.utils.TimeUtil;

public class StateAdapter extends BaseObjectAdapter {
    /**
     * Provided by the caller and shared by all rows. It is attached to right1_btn only in the
     * PENDING_SHIPMENT and ALREADY_HAVE cases, and it reads the order from the button's tag.
     */
    private View.OnClickListener mOnClickListener;

    public StateAdapter(Context context, ArrayList<WaybillEntity> datas, View.OnClickListener onClickListener) {
        super(context, datas);
        mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_state, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WaybillEntity object = (WaybillEntity) getItem(position);
        holder.setValues(object, position);
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder<WaybillEntity> {
        /**
         * The labels of one waybill row, including the status note and the single action button
         * whose text and handler change with the status.
         */
        private TextView bill_way_no, driver_name, departure, destination, time, freight_price, right1_btn, note;

        public ViewHolder(View convertView) {
            super(convertView);
            bill_way_no = (TextView) convertView.findViewById(R.id.bill_way_no);
            driver_name = (TextView) convertView.findViewById(R.id.driver_name);
            departure = (TextView) convertView.findViewById(R.id.departure);
            destination = (TextView) convertView.findViewById(R.id.destination);
            time = (TextView) convertView.findViewById(R.id.time);
            freight_price = (TextView) convertView.findViewById(R.id.freight_price);
            right1_btn = (TextView) convertView.findViewById(R.id.right1_btn);
            note = (TextView) convertView.findViewById(R.id.note);
        }

        @Override
        public void setValues(WaybillEntity object, int position) {
            final WaybillEntity item = object;
            // Labels carry fixed prefixes: waybill number "运单号:", shipper "货主:", and freight "运费:"
            // followed by the amount and "元".
            bill_way_no.setText("运单号:" + item.getGoodsOrderNum());
            driver_name.setText("货主:" + item.getName());
            departure.setText(item.getStaAddressInfo());
            destination.setText(item.getEndAddressInfo());
            // The loading time is treated as seconds and multiplied by 1000L into milliseconds
            // before formatting as a date only. The loading-time interval string is appended after
            // three spaces.
            time.setText(TimeUtil.getTime2String(item.getLoadingTime() * 1000L, "yyyy-MM-dd") + "   " + item.getLoadingTimeInterval());
            freight_price.setText("运费:" + item.getMoney() + "元");
            // Every listed status makes the note visible and sets its text. Each one also either
            // hides the button or sets its visibility, text and background.
            switch (item.getOrderStatus()) {
                // Accepted and waiting for loading. The button reads "确认装货" (confirm loading) and
                // carries this order in its tag for the caller's listener.
                case "PENDING_SHIPMENT":
                    note.setVisibility(View.VISIBLE);
                    right1_btn.setVisibility(View.VISIBLE);
                    right1_btn.setText("确认装货");
                    right1_btn.setBackgroundResource(R.drawable.shape_blue_btn);
                    right1_btn.setTag(item);
                    right1_btn.setOnClickListener(mOnClickListener);
                    note.setText("已接单,待装货");
                    break;
                // Loaded and waiting for the shipper's confirmation, so no action button is shown.
                case "HAVE_IN_HAND":
                    note.setVisibility(View.VISIBLE);
                    note.setText("已装货,待货主确认装货");
                    right1_btn.setVisibility(View.GONE);
                    break;
                // The shipper has confirmed loading. The button reads "到达交货" (arrived, deliver)
                // and uses the same caller listener and item tag as the loading action.
                case "ALREADY_HAVE":
                    note.setVisibility(View.VISIBLE);
                    note.setText("货主确认装货");
                    right1_btn.setVisibility(View.VISIBLE);
                    right1_btn.setText("到达交货");
                    right1_btn.setBackgroundResource(R.drawable.shape_blue_btn);
                    right1_btn.setTag(item);
                    right1_btn.setOnClickListener(mOnClickListener);
                    break;
                case "ALREADY_DELIVERY":
                    note.setVisibility(View.VISIBLE);
                    note.setText("等待货主确认收货");
                    right1_btn.setVisibility(View.VISIBLE);
                    // This state shows the button grey with white text, and a recycled view keeps
                    // no listener from an order it showed before.
                    right1_btn.setOnClickListener(null);
                    right1_btn.setBackgroundResource(R.drawable.shape_gray_ed);
                    right1_btn.setText("到达交货");
                    right1_btn.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
                    break;
                // In these later statuses the note text is set and the button is hidden, so no
                // action is offered.
                case "PENDING_EVALUATION":
                    note.setVisibility(View.VISIBLE);
                    note.setText("货主确认装货");
                    right1_btn.setVisibility(View.GONE);
                    break;
                case "COMPLETED":
                    note.setVisibility(View.VISIBLE);
                    note.setText("货主已评价");
                    right1_btn.setVisibility(View.GONE);
                    break;
            }
        }

    }
}
