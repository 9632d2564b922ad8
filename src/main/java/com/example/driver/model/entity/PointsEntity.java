/*
 * Track point read from JSON. locTime uses the same seconds unit that InitTrackUtils sends.
 */
package com.example.driver.model.entity;

/**
 * 轨迹点. locTime is in seconds.
 */
public class PointsEntity {

    private double latitude;
    private double longitude;
    private long locTime;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getLocTime() {
        return locTime;
    }
}
