/*
 * Update check data read from JSON. isMust is a string flag to compare with "Y", not a boolean.
 */
package com.example.driver.model.entity;

/**
 * 版本信息. isMust "Y" makes the update compulsory.
 */
public class VersionInfoEntity {

    private String version;
    private String downloadUrl;
    private String updateDesc;
    private String isMust;

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public String getIsMust() {
        return isMust;
    }
}
