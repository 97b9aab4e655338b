/*
 * Groups two deposit amounts, a list of BatteryModel entries and one BikeModel into a single
 * serializable holder with plain accessors.
 */
package com.velviria.maimai.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BikeManage implements Serializable {
    private double battery_deposit;
    private double bike_deposit;
    /**
     * The setter and getter pass this list reference straight through, so a caller's later changes
     * to it show up here. It stays null until it is set.
     */
    private ArrayList<BatteryModel> battery_list;
    private BikeModel bike;

    public void setBattery_deposit(double battery_deposit) {
        this.battery_deposit = battery_deposit;
    }

    public double getBattery_deposit() {
        return battery_deposit;
    }

    public void setBike_deposit(double bike_deposit) {
        this.bike_deposit = bike_deposit;
    }

    public double getBike_deposit() {
        return bike_deposit;
    }

    public void setBattery_list(ArrayList<BatteryModel> battery_list) {
        this.battery_list = battery_list;
    }

    public ArrayList<BatteryModel> getBattery_list() {
        return battery_list;
    }

    public void setBike(BikeModel bike) {
        this.bike = bike;
    }

    public BikeModel getBike() {
        return bike;
    }
}
