/*
 * Shows wallet history rows from WalletInfoEntity items. getView recycles rows through a
 * ViewHolder kept in the view tag. setValues either hides the row's top block for an entry flagged
 * as empty data, or fills in the description, signed amount, formatted time and status text, and
 * hides the divider under the final row.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.driver.Config;
import com.example.driver.R;
import com.example.driver.model.entity.WalletInfoEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;
import org.oblavio.lib.utils.TimeUtil;

/**
 * 钱包adapter
 */

public class WalletAdapter extends BaseObjectAdapter {

    public WalletAdapter( Context context, ArrayList<WalletInfoEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_wallet, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        WalletInfoEntity object = (WalletInfoEntity) getItem(position);
        holder.setValues(object, position);
        return convertView;
    }

    /**
     * Caches the price, title, time and status labels, the divider and the top block container for
     * one row.
     */
    private class ViewHolder extends BaseViewHolder<WalletInfoEntity>{
        private TextView mPriceTv;
        private TextView mTitileTv;
        private TextView mTimeTv;
        private View lineView;
        private RelativeLayout mRelatTop;
        private TextView mStateTv;
        public ViewHolder(View convertView) {
            super(convertView);
            mPriceTv = (TextView) convertView.findViewById(R.id.price_tv);
            mTitileTv = (TextView) convertView.findViewById(R.id.title_tv);
            mTimeTv = (TextView) convertView.findViewById(R.id.time_tv);
            lineView = convertView.findViewById(R.id.line);
            mRelatTop = (RelativeLayout) convertView.findViewById(R.id.relat_top);
            mStateTv = (TextView) convertView.findViewById(R.id.state_tv);
        }

        @Override
        public void setValues(WalletInfoEntity object, int position) {
            final WalletInfoEntity item = object;


            // An emptydata value of 1 hides the whole top block, and nothing else in the row is
            // updated. Any other value shows the block and binds all of its fields.
            if (item.getEmptydata() == 1) {
                mRelatTop.setVisibility(View.GONE);
            }else{
                mRelatTop.setVisibility(View.VISIBLE);
                mTitileTv.setText(item.getIntro());
                String sign = "";
                // ADD gives "+" and MINUS gives "-". For example, MINUS with changeNum 50 shows
                // "-50". Any other type keeps the empty sign and shows "50" alone.
                switch (item.getType()) {
                    case "ADD": // 加钱
                        sign = "+";
                        break;
                    case "MINUS": // 减钱
                        sign = "-";
                        break;
                }
                mPriceTv.setText( sign +item.getChangeNum());
                // The seconds-based creation time becomes milliseconds through the long
                // multiplication and is formatted with the shared Config.sFormat pattern.
                mTimeTv.setText(TimeUtil.getTime2String(item.getCreateTime() * 1000L, Config.sFormat));

                String state = "";
                // SUCCESS, RUN and FAIL map to "充值成功" (top-up succeeded), "处理中" (processing) and
                // "充值失败" (top-up failed). Any other status leaves the empty string, which clears
                // text left by a recycled row.
                switch (item.getWalletStatus()) {
                    case "SUCCESS": // 充值成功
                        state = "充值成功";
                        break;
                    case "RUN": // 处理中
                        state = "处理中";
                        break;
                    case "FAIL": // 充值失败
                        state = "充值失败";
                        break;

                }
                mStateTv.setText(state);
                // Only the final position drops its divider. With 3 entries, position 2 hides it
                // and positions 0 and 1 show it.
                if (getCount()-1 == position) {
                    lineView.setVisibility(View.GONE);
                }else{
                    lineView.setVisibility(View.VISIBLE);
                }

            }



        }

    }
}
