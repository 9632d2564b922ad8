/*
 * Plain serializable holder for one route record: an id, the driverUserId it belongs to, sta and
 * end province and city ids with their free-text info, and a goodsNum. Every field is a String
 * with a getter and setter and no validation, so any field may be null or empty. No
 * serialVersionUID is declared, so Java serialization derives one from the class shape, and adding
 * or removing a field changes it.
 */
package com.example.driver.model.entity;

import java.io.Serializable;

public class AppointRouteEntity implements Serializable {

    private String id;
    private String driverUserId;
    private String staProvinceId;
    private String staCityId;
    private String staInfo;
    private String endProvinceId;
    private String endCityId;
    private String endInfo;
    /**
     * goodsNum is kept as text, not a number, so callers must parse it before doing any
     * arithmetic.
     */
    private String goodsNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDriverUserId() {
        return driverUserId;
    }

    public void setDriverUserId(String driverUserId) {
        this.driverUserId = driverUserId;
    }

    public String getStaProvinceId() {
        return staProvinceId;
    }

    public void setStaProvinceId(String staProvinceId) {
        this.staProvinceId = staProvinceId;
    }

    public String getStaCityId() {
        return staCityId;
    }

    public void setStaCityId(String staCityId) {
        this.staCityId = staCityId;
    }

    public String getStaInfo() {
        return staInfo;
    }

    public void setStaInfo(String staInfo) {
        this.staInfo = staInfo;
    }

    public String getEndProvinceId() {
        return endProvinceId;
    }

    public void setEndProvinceId(String endProvinceId) {
        this.endProvinceId = endProvinceId;
    }

    public String getEndCityId() {
        return endCityId;
    }

    public void setEndCityId(String endCityId) {
        this.endCityId = endCityId;
    }

    public String getEndInfo() {
        return endInfo;
    }

    public void setEndInfo(String endInfo) {
        this.endInfo = endInfo;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    /**
     * Every value is wrapped in single quotes, so an unset field prints as id='null' and cannot be
     * told apart from the literal string "null".
     */
    @Override
    public String toString() {
        return "AppointRouteEntity{" +
                "id='" + id + '\'' +
                ", driverUserId='" + driverUserId + '\'' +
                ", staProvinceId='" + staProvinceId + '\'' +
                ", staCityId='" + staCityId + '\'' +
                ", staInfo='" + staInfo + '\'' +
                ", endProvinceId='" + endProvinceId + '\'' +
                ", endCityId='" + endCityId + '\'' +
                ", endInfo='" + endInfo + '\'' +
                ", goodsNum='" + goodsNum + '\'' +
                '}';
    }
}
