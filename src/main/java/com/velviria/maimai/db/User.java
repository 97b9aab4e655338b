/*
 * Serializable holder for the signed-in user, which UserDao fills and reads column by column. Its
 * snake_case fields and accessor names match that table's column names one to one.
 */
package com.velviria.maimai.db;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * Written to the INTEGER PRIMARY KEY column, though saveUser keeps at most one row anyway.
     */
    private int id;
    private String phone;
    private String username;
    private String real_name;
    private String portrait_url;
    /**
     * Held as a boolean here but written to the table as 1 or 0, and any non-zero value reads back
     * as true.
     */
    private boolean identity_verified;
    private String identity_number;
    /**
     * Both deposits are doubles and are stored in REAL columns.
     */
    private double bike_deposit;
    private double battery_deposit;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public String getPortrait_url() {
        return portrait_url;
    }

    public void setIdentity_verified(boolean identity_verified) {
        this.identity_verified = identity_verified;
    }

    /**
     * Named with get rather than is, so callers use getIdentity_verified().
     */
    public boolean getIdentity_verified() {
        return identity_verified;
    }

    public void setIdentity_number(String identity_number) {
        this.identity_number = identity_number;
    }

    public String getIdentity_number() {
        return identity_number;
    }

    public void setBike_deposit(double bike_deposit) {
        this.bike_deposit = bike_deposit;
    }

    public double getBike_deposit() {
        return bike_deposit;
    }

    public void setBattery_deposit(double battery_deposit) {
        this.battery_deposit = battery_deposit;
    }

    public double getBattery_deposit() {
        return battery_deposit;
    }
}
