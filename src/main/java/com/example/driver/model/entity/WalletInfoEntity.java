/*
 * Serializable record of one wallet entry with an id, intro, type, changeNum, createTime,
 * emptydata and two status strings, all stored and returned without checks.
 */
package com.example.driver.model.entity;

import java.io.Serializable;

public class WalletInfoEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible edits to the
     * class; changing this value makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 2236921761036393745L;
    private String id;
    private String intro;
    private String type;
    /**
     * changeNum is a double with no sign rule here, so any positive, negative or zero value is
     * accepted.
     */
    private double changeNum;
    /**
     * createTime is a raw long and reads 0 when never set.
     */
    private long createTime;
    /**
     * A primitive int, so it reads 0 unless set.
     */
    private int emptydata;
    private String walletStatus;
    private String walletRechargeType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getChangeNum() {
        return changeNum;
    }

    public void setChangeNum(double changeNum) {
        this.changeNum = changeNum;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getEmptydata() {
        return emptydata;
    }

    public void setEmptydata(int emptydata) {
        this.emptydata = emptydata;
    }

    public String getWalletStatus() {
        return walletStatus;
    }

    public void setWalletStatus(String walletStatus) {
        this.walletStatus = walletStatus;
    }

    public String getWalletRechargeType() {
        return walletRechargeType;
    }

    public void setWalletRechargeType(String walletRechargeType) {
        this.walletRechargeType = walletRechargeType;
    }

    /**
     * String fields are quoted and numbers are not, for example changeNum=-20.0 or emptydata=0; a
     * null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "WalletInfoEntity{" +
                "id='" + id + '\'' +
                ", intro='" + intro + '\'' +
                ", type='" + type + '\'' +
                ", changeNum=" + changeNum +
                ", createTime=" + createTime +
                ", emptydata=" + emptydata +
                ", walletStatus='" + walletStatus + '\'' +
                ", walletRechargeType='" + walletRechargeType + '\'' +
                '}';
    }
}
