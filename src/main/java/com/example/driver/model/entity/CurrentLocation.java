/*
 * Process-wide static slots holding the last longitude, latitude and locTime.
 */
package com.example.driver.model.entity;

/**
 * 当前地址
 *
 */

public class CurrentLocation {
    public static double longitude;
    public static double latitude;
    public static long locTime;
}
