/*
 * Serializable summary of one goods order, lighter than GoodsOrderDetailEntity: sta and end
 * address text, creation time, goods description, sender contact fields and a carLength. Fields
 * are stored and returned unchanged, with no validation and no defaults beyond Java's zero and
 * null. No serialVersionUID is declared, so Java serialization derives one from the class shape,
 * and any field change alters it.
 */
package com.example.driver.model.entity;

import java.io.Serializable;

public class GoodsOrderEntity implements Serializable {

    private String goodsOrderId;
    private String staAddress;
    private String endAddress;
    /**
     * A raw long that stays 0 when unset.
     */
    private long createTime;
    private String goodsType;
    private String goodsVolume;
    /**
     * goodWeight is a String here but a double in GoodsOrderDetailEntity, so moving a value
     * between the two classes needs parsing.
     */
    private String goodWeight;
    private String name;
    private String pic;
    private String phone;
    /**
     * sendGoodsNum is a primitive int, so an unset count reads as 0.
     */
    private int sendGoodsNum;
    private String carLength;

    /**
     * The carLength accessors come first, but member order has no effect on behaviour or on
     * toString, which lists carLength last.
     */
    public String getCarLength() {
        return carLength;
    }

    public void setCarLength(String carLength) {
        this.carLength = carLength;
    }

    public String getGoodsOrderId() {
        return goodsOrderId;
    }

    public void setGoodsOrderId(String goodsOrderId) {
        this.goodsOrderId = goodsOrderId;
    }

    public String getStaAddress() {
        return staAddress;
    }

    public void setStaAddress(String staAddress) {
        this.staAddress = staAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsVolume() {
        return goodsVolume;
    }

    public void setGoodsVolume(String goodsVolume) {
        this.goodsVolume = goodsVolume;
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

    public String getGoodWeight() {
        return goodWeight;
    }

    public void setGoodWeight(String goodWeight) {
        this.goodWeight = goodWeight;
    }

    /**
     * String fields are quoted and numeric ones are not, so a weight prints as goodWeight='12.5'
     * while createTime prints unquoted, as createTime=0 when unset.
     */
    @Override
    public String toString() {
        return "GoodsOrderEntity{" +
                "goodsOrderId='" + goodsOrderId + '\'' +
                ", staAddress='" + staAddress + '\'' +
                ", endAddress='" + endAddress + '\'' +
                ", createTime=" + createTime +
                ", goodsType='" + goodsType + '\'' +
                ", goodsVolume='" + goodsVolume + '\'' +
                ", goodWeight='" + goodWeight + '\'' +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", phone='" + phone + '\'' +
                ", sendGoodsNum=" + sendGoodsNum +
                ", carLength='" + carLength + '\'' +
                '}';
    }

}
