package com.torlanex.jlongg.main.util;

/** The located place kept for uploading: the address and its coordinates. */
public class UploadLocationBean {
    private final String address;
    private final String lat;
    private final String lng;

    public UploadLocationBean(String address, String lat, String lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }
}
