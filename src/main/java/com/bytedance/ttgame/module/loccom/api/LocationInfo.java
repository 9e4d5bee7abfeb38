package com.bytedance.ttgame.module.loccom.api;

/** The player's location: the ISO 3166 alpha-2 country code (e.g. "US"). */
public class LocationInfo {
    public String countryCode;

    public LocationInfo(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public String toString() {
        return "LocationInfo{countryCode=" + countryCode + "}";
    }
}
