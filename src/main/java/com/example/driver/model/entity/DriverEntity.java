/*
 * Driver verification record parsed by AuthenticationAPI.parseDriverEntity, with getters only. Its
 * fields mirror the keys that shipperCompanyInfoAuthen sends, but the photos come back as URLs,
 * not as upload keys.
 */
package com.example.driver.model.entity;

/**
 * 司机认证信息. The photo fields are picture URLs.
 */
public class DriverEntity {

    private String trueName;
    private String idCardNo;
    private String idCardFrontPhoto;
    private String idCardBackPhoto;
    private String drivingPhoto;
    private String qualificationCertificate;
    private String roadTransportLicense;

    public String getTrueName() {
        return trueName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getIdCardFrontPhoto() {
        return idCardFrontPhoto;
    }

    public String getIdCardBackPhoto() {
        return idCardBackPhoto;
    }

    public String getDrivingPhoto() {
        return drivingPhoto;
    }

    public String getQualificationCertificate() {
        return qualificationCertificate;
    }

    public String getRoadTransportLicense() {
        return roadTransportLicense;
    }
}
