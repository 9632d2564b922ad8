/*
 * Read-only menu items built through a nested Builder, plus a factory for the main menu. The
 * private constructor copies every Builder field, so an item can only come from build(), and no
 * setters exist afterwards. getMainMenuList assembles the items from getUserMainMenu into a new
 * list on each call.
 */
package com.example.driver.model.entity;

import android.os.Bundle;

import com.example.driver.R;

import java.util.ArrayList;

public class MenuEntity {

    private String title;
    private int icon;
    private boolean isTools;
    private Class<?> classz;
    private Bundle bundle;
    private int msgNum;
    private String url;

    public boolean isTools() {
        return isTools;
    }

    public String getUrl() {
        return url;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getClassz() {
        return classz;
    }

    private MenuEntity(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.isTools = builder.isTools;
        this.classz = builder.classz;
        this.bundle = builder.bundle;
        this.msgNum = builder.msgNum;
        this.url = builder.url;
    }

    /**
     * Returns a fresh ArrayList on each call, so a caller may add or remove items without
     * affecting later results.
     */
    public static ArrayList<MenuEntity> getMainMenuList() {
        ArrayList<MenuEntity> menu = new ArrayList<>();
        menu.addAll(getUserMainMenu());
        return menu;
    }

    /**
     * Builds six items, each with a title and a drawable icon; the two-argument Builder leaves
     * isTools false, msgNum 0, and bundle and url null, and classz is set to null explicitly.
     */
    private static ArrayList<MenuEntity> getUserMainMenu() {
        ArrayList<MenuEntity> menu = new ArrayList<>();
        menu.add(new Builder("加油卡", R.drawable.app01).classz(null).build());
        menu.add(new Builder("积分商城", R.drawable.app02).classz(null).build());
        menu.add(new Builder("货运保险",R.drawable.app03).classz(null).build());
        menu.add(new Builder("货运贷款", R.drawable.app04).classz(null).build());
        menu.add(new Builder("违章查询", R.drawable.app05).classz(null).build());
        menu.add(new Builder("话费流量", R.drawable.app06).classz(null).build());
        return menu;
    }

    public static class Builder {
        private boolean isTools;
        private String title;
        private int icon;
        private Class<?> classz;
        private Bundle bundle;
        private int msgNum;
        private String url;

        /**
         * This constructor is the only way to set isTools; the two-argument form leaves it false.
         */
        public Builder(String title, int icon, boolean isTools) {
            this.title = title;
            this.icon = icon;
            this.isTools = isTools;
        }

        public Builder(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        /**
         * Optional setters return the same Builder for chaining; any setter that is not called
         * keeps its default, so msgNum, for example, stays 0.
         */
        public Builder classz(Class<?> classz) {
            this.classz = classz;
            return this;
        }

        public Builder bundle(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public Builder msgNum(int msgNum) {
            this.msgNum = msgNum;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each call creates a new MenuEntity from the Builder's current values, so one Builder can
         * produce several items.
         */
        public MenuEntity build() {
            return new MenuEntity(this);
        }
    }
}
