/*
 * Serializable record for one waybill: id, goodsOrderNum, name, sta and end address text, loading
 * time and window, two amounts, a status and a creation time. Values are stored and returned as
 * given, with no validation. No serialVersionUID is declared, so Java serialization derives one
 * from the class shape, and adding or removing a field changes it.
 */
package com.example.driver.model.entity;

import java.io.Serializable;

public class WaybillEntity implements Serializable {

    private String id;
    private String goodsOrderNum;
    private String name;
    private String staAddressInfo;
    private String endAddressInfo;
    /**
     * loadingTime and createTime are primitive longs, so an unset time reads 0 and cannot be told
     * apart from a real 0.
     */
    private long loadingTime;
    private String loadingTimeInterval;
    /**
     * money and ensureMoney are Strings here but doubles in GoodsOrderDetailEntity, so a value
     * copied across must be parsed, and Double.parseDouble throws on text such as "" or "abc".
     */
    private String money;
    private String ensureMoney;
    /**
     * The status is free text; no allowed values are enforced here.
     */
    private String orderStatus;
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsOrderNum() {
        return goodsOrderNum;
    }

    public void setGoodsOrderNum(String goodsOrderNum) {
        this.goodsOrderNum = goodsOrderNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStaAddressInfo() {
        return staAddressInfo;
    }

    public void setStaAddressInfo(String staAddressInfo) {
        this.staAddressInfo = staAddressInfo;
    }

    public String getEndAddressInfo() {
        return endAddressInfo;
    }

    public void setEndAddressInfo(String endAddressInfo) {
        this.endAddressInfo = endAddressInfo;
    }

    public long getLoadingTime() {
        return loadingTime;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public String getLoadingTimeInterval() {
        return loadingTimeInterval;
    }

    public void setLoadingTimeInterval(String loadingTimeInterval) {
        this.loadingTimeInterval = loadingTimeInterval;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getEnsureMoney() {
        return ensureMoney;
    }

    public void setEnsureMoney(String ensureMoney) {
        this.ensureMoney = ensureMoney;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * String fields are quoted, including money, so an amount prints as money='150', whereas a
     * numeric field prints bare, as in createTime=0.
     */
    @Override
    public String toString() {
        return "WaybillEntity{" +
                "id='" + id + '\'' +
                ", goodsOrderNum='" + goodsOrderNum + '\'' +
                ", name='" + name + '\'' +
                ", staAddressInfo='" + staAddressInfo + '\'' +
                ", endAddressInfo='" + endAddressInfo + '\'' +
                ", loadingTime=" + loadingTime +
                ", loadingTimeInterval='" + loadingTimeInterval + '\'' +
                ", money='" + money + '\'' +
                ", ensureMoney='" + ensureMoney + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
