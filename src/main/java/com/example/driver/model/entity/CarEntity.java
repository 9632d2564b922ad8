/*
 * Car verification record filled from JSON by AuthenticationAPI.parseCarEntity, with getters only.
 * It holds display values, so it cannot be passed back to carInfoAuthen, which takes ids and
 * upload keys.
 */
package com.example.driver.model.entity;

/**
 * 车辆认证信息. carType is the car type's title and carLong the length in metres; type is the
 * plate colour, "YELLOW_CARD" or "BLUE_CARD". The photo fields are picture URLs.
 */
public class CarEntity {

    private String plateNumber;
    /**
     * A title for display, not the carTypeId that carInfoAuthen sends.
     */
    private String carType;
    private String carLong;
    private String type;
    private String carFrontPhoto;
    private String carSidePhoto;
    private String carBackPhoto;
    private String travelPhoto;

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getCarType() {
        return carType;
    }

    public String getCarLong() {
        return carLong;
    }

    public String getType() {
        return type;
    }

    public String getCarFrontPhoto() {
        return carFrontPhoto;
    }

    public String getCarSidePhoto() {
        return carSidePhoto;
    }

    public String getCarBackPhoto() {
        return carBackPhoto;
    }

    public String getTravelPhoto() {
        return travelPhoto;
    }
}
