/*
 * A plain holder of one place's names, codes and coordinates, with no logic of its own: each value
 * is whatever its setter or whatever fills the object last put there. Strings that were never set
 * stay null, and coordinates that were never set stay 0.0.
 */
package com.torlanex.jlongg.main.bean;

/**
 * A place: a row of the older city list (city_code, city_name under parent_id) and the located
 * place the location helper builds (province, city, district, street, coordinates).
 */
public class CityInfoMode {
    private String city_code;
    private String city_name;
    /**
     * parent_id has a getter but no setter in this class, so code that builds a CityInfoMode
     * cannot give it a value through a method; it is set only by writing the field directly.
     */
    private String parent_id;
    private String province_name;
    private String province_code;
    private String hometown_name;
    private String hometown_code;
    private String short_name;
    /**
     * The coordinates are primitive doubles, not nullable objects, so a city-list row that never
     * had them set reads 0.0 for both instead of null, and a caller cannot tell "unset" from a
     * real 0.0 by these fields alone.
     */
    private double longitude;
    private double latitude;
    /**
     * poiName, aoiName, street and streetNum describe the located spot below district level, next
     * to the province, city and district names above.
     */
    private String poiName;
    private String aoiName;
    private String street;
    private String streetNum;

    public String getCity_code() { return city_code; }
    public void setCity_code(String city_code) { this.city_code = city_code; }
    public String getCity_name() { return city_name; }
    public void setCity_name(String city_name) { this.city_name = city_name; }
    public String getParent_id() { return parent_id; }
    public String getProvince_name() { return province_name; }
    public void setProvince_name(String province_name) { this.province_name = province_name; }
    public String getProvince_code() { return province_code; }
    public void setProvince_code(String province_code) { this.province_code = province_code; }
    public String getHometown_name() { return hometown_name; }
    public void setHometown_name(String hometown_name) { this.hometown_name = hometown_name; }
    public String getHometown_code() { return hometown_code; }
    public void setHometown_code(String hometown_code) { this.hometown_code = hometown_code; }
    public String getShort_name() { return short_name; }
    public void setShort_name(String short_name) { this.short_name = short_name; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public String getPoiName() { return poiName; }
    public void setPoiName(String poiName) { this.poiName = poiName; }
    public String getAoiName() { return aoiName; }
    public void setAoiName(String aoiName) { this.aoiName = aoiName; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getStreetNum() { return streetNum; }
    public void setStreetNum(String streetNum) { this.streetNum = streetNum; }
}
