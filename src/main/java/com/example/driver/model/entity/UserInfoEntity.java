/*
 * Profile data read from JSON, with getters only. Serializable lets a whole instance travel as an
 * Intent or Bundle extra. walletBalance is a double, so 12.5 yuan arrives as 12.5, not 12.50.
 */
package com.example.driver.model.entity;

import java.io.Serializable;

/**
 * 个人信息. authen is the verification state: "Y" verified, "RUN" under review, otherwise not
 * verified. walletBalance is in yuan.
 */
public class UserInfoEntity implements Serializable {

    private String name;
    private String phone;
    private String pic;
    private String addressInfo;
    private String authen;
    private double walletBalance;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public String getAuthen() {
        return authen;
    }

    public double getWalletBalance() {
        return walletBalance;
    }
}
