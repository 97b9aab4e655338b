/*
 * Serializable holder for one bike's fields, so it can travel in an intent or bundle. Its
 * accessors only store and return values, with no checks or conversion.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class BikeModel implements Serializable {
    private int id;
    private String bike_code;
    /**
     * startline and deadline stay as raw strings, and nothing here parses or compares them.
     */
    private String startline;
    private String deadline;
    /**
     * The price is a double, so sums of prices can pick up binary rounding error.
     */
    private double bike_rent_price;
    /**
     * A plain int user_id, separate from the bike's own id.
     */
    private int user_id;
    /**
     * lat and lng are doubles that are set and read independently, and nothing here pairs or
     * validates them.
     */
    private double lat;
    private double lng;
    /**
     * Kept as an int, with no range enforced here.
     */
    private int battery_level;
    private String ecu_code;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setBike_code(String bike_code) {
        this.bike_code = bike_code;
    }

    public String getBike_code() {
        return bike_code;
    }

    public void setStartline(String startline) {
        this.startline = startline;
    }

    public String getStartline() {
        return startline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setBike_rent_price(double bike_rent_price) {
        this.bike_rent_price = bike_rent_price;
    }

    public double getBike_rent_price() {
        return bike_rent_price;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLng() {
        return lng;
    }

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public int getBattery_level() {
        return battery_level;
    }

    public void setEcu_code(String ecu_code) {
        this.ecu_code = ecu_code;
    }

    public String getEcu_code() {
        return ecu_code;
    }
}
