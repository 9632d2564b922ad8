/*
 * Serializable record of one goods order in full detail: goods, sender and driver contact fields,
 * sta and end address text, loading time, consignee, vehicle data and two money amounts. It only
 * stores and returns values, so any consistency between fields, such as driverId against
 * driverName, depends on whoever fills it. Numeric fields are primitives, so an unset count,
 * weight or amount reads as zero and cannot be told apart from a real zero. No serialVersionUID is
 * declared, so Java serialization derives one from the class shape.
 */
package com.example.driver.model.entity;

import java.io.Serializable;

public class GoodsOrderDetailEntity implements Serializable {

    /**
     * Order identifier held as a string; goodsOrderNum further down is a separate field, and
     * nothing here ties the two together.
     */
    private String goodsOrderId;
    private String name;
    private String pic;
    private String phone;
    /**
     * sendGoodsNum is an int while goodsNum is a String; the two are set independently, and
     * nothing checks that they agree.
     */
    private int sendGoodsNum;
    private String driverId;
    private String driverName;
    private String driverPic;
    /**
     * The status travels as free text; no set of allowed values is enforced here.
     */
    private String orderStatus;
    private String staAddressInfo;
    private String endAddressInfo;
    private String goodsType;
    /**
     * This is a double here, whereas GoodsOrderEntity keeps goodWeight as a String, so copying a
     * value between them needs parsing or formatting.
     */
    private double goodWeight;
    /**
     * Held as a raw long that stays 0 when unset; loadingTimeInterval is a separate text field and
     * is not derived from it.
     */
    private long loadingTime;
    private String consignee;
    private String consigneePhone;
    private String goodsNum;
    private String goodsVolume;
    private String intro;
    /**
     * drivePhone sits alongside phone; each has its own setter, and neither is copied from the
     * other.
     */
    private String drivePhone;
    private String carLength;
    private String carType;
    private String goodsOrderNum;
    private String loadingTimeInterval;
    /**
     * Amounts are doubles here, while WaybillEntity keeps money and ensureMoney as Strings; a
     * double cannot hold every decimal exactly, for example 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double money;
    /**
     * ensureMoney is stored independently of money; nothing here computes one from the other.
     */
    private double ensureMoney;

    /**
     * Getters return the stored value as is; String is immutable, so a caller cannot alter this
     * object through a returned field.
     */
    public String getGoodsOrderId() {
        return goodsOrderId;
    }

    public void setGoodsOrderId(String goodsOrderId) {
        this.goodsOrderId = goodsOrderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSendGoodsNum() {
        return sendGoodsNum;
    }

    public void setSendGoodsNum(int sendGoodsNum) {
        this.sendGoodsNum = sendGoodsNum;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPic() {
        return driverPic;
    }

    public void setDriverPic(String driverPic) {
        this.driverPic = driverPic;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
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

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public double getGoodWeight() {
        return goodWeight;
    }

    public void setGoodWeight(double goodWeight) {
        this.goodWeight = goodWeight;
    }

    public long getLoadingTime() {
        return loadingTime;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsVolume() {
        return goodsVolume;
    }

    public void setGoodsVolume(String goodsVolume) {
        this.goodsVolume = goodsVolume;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDrivePhone() {
        return drivePhone;
    }

    public void setDrivePhone(String drivePhone) {
        this.drivePhone = drivePhone;
    }

    public String getCarLength() {
        return carLength;
    }

    public void setCarLength(String carLength) {
        this.carLength = carLength;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getGoodsOrderNum() {
        return goodsOrderNum;
    }

    public void setGoodsOrderNum(String goodsOrderNum) {
        this.goodsOrderNum = goodsOrderNum;
    }

    public String getLoadingTimeInterval() {
        return loadingTimeInterval;
    }

    public void setLoadingTimeInterval(String loadingTimeInterval) {
        this.loadingTimeInterval = loadingTimeInterval;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getEnsureMoney() {
        return ensureMoney;
    }

    /**
     * Accepts any double, including negatives or NaN, because no range check is made.
     */
    public void setEnsureMoney(double ensureMoney) {
        this.ensureMoney = ensureMoney;
    }

    /**
     * Builds a one-line dump in field order, with string fields single-quoted and numeric ones
     * bare, for example sendGoodsNum=3, goodWeight=12.5, or money=0.0 for an amount never set; a
     * null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "GoodsOrderDetailEntity{" +
                "goodsOrderId='" + goodsOrderId + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", phone='" + phone + '\'' +
                ", sendGoodsNum=" + sendGoodsNum +
                ", driverId='" + driverId + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverPic='" + driverPic + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", staAddressInfo='" + staAddressInfo + '\'' +
                ", endAddressInfo='" + endAddressInfo + '\'' +
                ", goodsType='" + goodsType + '\'' +
                ", goodWeight=" + goodWeight +
                ", loadingTime=" + loadingTime +
                ", consignee='" + consignee + '\'' +
                ", consigneePhone='" + consigneePhone + '\'' +
                ", goodsNum='" + goodsNum + '\'' +
                ", goodsVolume='" + goodsVolume + '\'' +
                ", intro='" + intro + '\'' +
                ", drivePhone='" + drivePhone + '\'' +
                ", carLength='" + carLength + '\'' +
                ", carType='" + carType + '\'' +
                ", goodsOrderNum='" + goodsOrderNum + '\'' +
                ", loadingTimeInterval='" + loadingTimeInterval + '\'' +
                ", money=" + money +
                ", ensureMoney=" + ensureMoney +
                '}';
    }
}
