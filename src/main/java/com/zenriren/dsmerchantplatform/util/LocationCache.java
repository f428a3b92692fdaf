package com.zenriren.dsmerchantplatform.util;

/**
 * 最近一次定位的城市和区县
 */
public class LocationCache {

    private static String city;
    private static String district;

    public static void saveLocation(String city, String district) {
        LocationCache.city = city;
        LocationCache.district = district;
    }
}
