/*
 * Fills a grid of menu cells from MenuEntity items and routes taps on them. Each ViewHolder wraps
 * its title TextView in a BadgeView and registers the adapter itself as the click listener.
 * setValues links title to badge and badge to entity through view tags. onClick follows those tags
 * back to the entity, checks login, and opens either an activity class or a web URL.
 */
package com.example.driver.adpter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.LoginActivity;
import com.example.driver.model.UserAPI;
import com.example.driver.model.entity.MenuEntity;

import java.util.ArrayList;

import org.oblavio.lib.BaseObjectAdapter;
import org.oblavio.lib.widget.BadgeView;

public class GridAdapter extends BaseObjectAdapter implements View.OnClickListener {

    public GridAdapter(Context context, ArrayList<MenuEntity> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuEntity object = (MenuEntity) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.menu_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setValues(object, position);
        return convertView;
    }

    /**
     * Reads the BadgeView from the tapped view's tag and the MenuEntity from the badge's tag, both
     * set in setValues. A view with no tag is ignored. A user who is not logged in is sent to
     * LoginActivity instead. A logged-in tap prefers the activity class, then the URL; with
     * neither, nothing happens.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            BadgeView bv = (BadgeView) v.getTag();
            MenuEntity menu = (MenuEntity) bv.getTag();
            if (UserAPI.checkLogin(YZApplication.getInstance())) {
                if (menu.getClassz() != null) {
                    if (bv.isShown()) {
                        bv.hide();
                    }
                    // The entity's own Bundle receives a "title" entry before the redirect, so the
                    // same Bundle object carries that key on later taps too.
                    if (menu.getBundle() != null) {
                        Bundle bundle = menu.getBundle();
                        bundle.putString("title", menu.getTitle());
                        YZApplication.getInstance().redirectAndPrameter(menu.getClassz(), bundle);
                    } else {
                        YZApplication.getInstance().redirect(menu.getClassz());
                    }
                } else if (!TextUtils.isEmpty(menu.getUrl())) {
                    YZApplication.getInstance().redirectWeb(menu.getTitle(), menu.getUrl());
                }
            } else {
                YZApplication.getInstance().redirect(LoginActivity.class);
            }
        }
    }


    /**
     * Created once per new cell. The badge is built around menu_title_tv and placed at its
     * top-right corner with zero margin. A single listener, the adapter itself, serves every cell.
     */
    class ViewHolder extends BaseViewHolder<MenuEntity> {
        private TextView menu_title_tv;
        private BadgeView bv;

        public ViewHolder(View convertView) {
            super(convertView);
            menu_title_tv = (TextView) convertView.findViewById(R.id.item_tv);
            bv = new BadgeView(mContext, menu_title_tv);
            bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            bv.setBadgeMargin(0);
            menu_title_tv.setOnClickListener(GridAdapter.this);
        }

        @Override
        public void setValues(MenuEntity object, int position) {
            // Tool entries also set an opaque ARGB text colour. Both branches place the entity's
            // icon above the text.
            if (object.isTools()) {
                menu_title_tv.setTextColor(0xff333333);
                menu_title_tv.setCompoundDrawablesWithIntrinsicBounds(0, object.getIcon(), 0, 0);
            } else {
                menu_title_tv.setCompoundDrawablesWithIntrinsicBounds(0, object.getIcon(), 0, 0);
            }
            menu_title_tv.setText(object.getTitle());
            // Only the badge's visibility is set here, with no count text. For example, msgNum 3
            // shows it and 0 hides it.
            if (object.getMsgNum() > 0)
                bv.show();
            else
                bv.hide();
            // These tags are rewritten on every bind, so onClick on a recycled cell reaches the
            // entity it currently shows.
            bv.setTag(object);
            menu_title_tv.setTag(bv);
        }

    }
}
