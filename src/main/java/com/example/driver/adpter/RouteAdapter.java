/*
 * Displays appointed routes from AppointRouteEntity items as rows showing start and end info plus
 * a goods-source count. getView reuses rows through a ViewHolder in the view tag. setValues hides
 * the divider under the final row.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.model.entity.AppointRouteEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;

public class RouteAdapter extends BaseObjectAdapter {

    public RouteAdapter(Context context, ArrayList<AppointRouteEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_route, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AppointRouteEntity object = (AppointRouteEntity) getItem(position);
        holder.setValues(object, position);
        return convertView;
    }

    private class ViewHolder extends BaseViewHolder<AppointRouteEntity> {
        /**
         * References to the route label, the count label and the divider view, found once when the
         * row is created.
         */
        private TextView route_name, num;
        private View line_view;

        public ViewHolder(View convertView) {
            super(convertView);
            route_name = (TextView) convertView.findViewById(R.id.route_name);
            num = (TextView) convertView.findViewById(R.id.num);
            line_view = convertView.findViewById(R.id.line_view);
        }

        @Override
        public void setValues(AppointRouteEntity object, int position) {
            final AppointRouteEntity item = object;
            // Start and end info are joined with an arrow, and the goods count gets a "货源数："
            // (number of goods sources) prefix.
            route_name.setText(item.getStaInfo() + " → " + item.getEndInfo());
            num.setText("货源数：" + item.getGoodsNum());
            // The divider is hidden only on the final position. With 5 items, position 4 gets GONE
            // and positions 0–3 get VISIBLE. Both states are set so recycled rows stay correct.
            if (getCount() - 1 == position)
                line_view.setVisibility(View.GONE);
            else
                line_view.setVisibility(View.VISIBLE);
        }

    }
}
