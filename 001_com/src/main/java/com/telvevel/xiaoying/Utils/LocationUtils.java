/*
 * Holds the device's last known address parts in static fields that are shared across the whole
 * process, and formats them for display. Each part is written and read independently through its
 * own setter and getter, so the fields may come from different updates. getProvinceToStreet
 * combines them into one line.
 */
package com.telvevel.xiaoying.Utils;

public class LocationUtils {
    /**
     * Every field stays null until its setter is called, and nothing here clears it again.
     */
    private static String cityCode;
    private static String country;
    private static String province;
    private static String city;
    private static String district;
    private static String street;
    private static String streetNum;
    private static String address;

    public static String getCityCode() {
        return cityCode;
    }

    public static void setCityCode(String cityCode) {
        LocationUtils.cityCode = cityCode;
    }

    public static String getCountry() {
        return country;
    }

    public static void setCountry(String country) {
        LocationUtils.country = country;
    }

    public static String getProvince() {
        return province;
    }

    public static void setProvince(String province) {
        LocationUtils.province = province;
    }

    public static String getCity() {
        return city;
    }

    public static void setCity(String city) {
        LocationUtils.city = city;
    }

    public static String getDistrict() {
        return district;
    }

    public static void setDistrict(String district) {
        LocationUtils.district = district;
    }

    public static String getStreet() {
        return street;
    }

    public static void setStreet(String street) {
        LocationUtils.street = street;
    }

    public static String getStreetNum() {
        return streetNum;
    }

    public static void setStreetNum(String streetNum) {
        LocationUtils.streetNum = streetNum;
    }

    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        LocationUtils.address = address;
    }

    /**
     * Joins province, city, district and street with commas only when all four are set, e.g.
     * "P,C,D,S". Otherwise it falls back to the city alone, and returns null when the city is also
     * unset. Country, street number, address and city code are not used here.
     */
    public static String getProvinceToStreet(){
        if(getProvince()!=null && getCity()!=null && getDistrict() !=null && getStreet() != null){
            return getProvince() + "," + getCity() + "," + getDistrict() + "," + getStreet();
        }
        if (getCity() != null) {
        	return getCity();
        }
        return null;
    }
}
