/*
 * A serializable station record holding an id, a description and an address, bike and battery
 * counts as totals and rented numbers, an agent as a StaffModel, and a position as lat and lng.
 * Setters store values exactly as given, with no check between related counts.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class StationModel implements Serializable {
    private int id;
    private String description;
    private String address;
    private int bike_total;
    private int bike_rented;
    private int battery_total;
    private int battery_rented;
    /**
     * Serializing a station also writes this nested object, so StaffModel must itself be
     * serializable or writing fails with NotSerializableException. A null agent is written as
     * null.
     */
    private StaffModel agent;
    /**
     * lat and lng default to 0.0 until set, so an unset position reads as 0.0, 0.0.
     */
    private double lat;
    private double lng;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setBike_total(int bike_total) {
        this.bike_total = bike_total;
    }

    public int getBike_total() {
        return bike_total;
    }

    public void setBike_rented(int bike_rented) {
        this.bike_rented = bike_rented;
    }

    public int getBike_rented() {
        return bike_rented;
    }

    public void setBattery_total(int battery_total) {
        this.battery_total = battery_total;
    }

    public int getBattery_total() {
        return battery_total;
    }

    public void setBattery_rented(int battery_rented) {
        this.battery_rented = battery_rented;
    }

    public int getBattery_rented() {
        return battery_rented;
    }

    public void setAgent(StaffModel agent) {
        this.agent = agent;
    }

    public StaffModel getAgent() {
        return agent;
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
}
