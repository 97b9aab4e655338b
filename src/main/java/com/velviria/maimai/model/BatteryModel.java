/*
 * Plain serializable data holder for one battery record, with a private field and a matching
 * getter/setter pair for each value and no logic of its own. Accessor names follow the snake_case
 * field names, as in setBms_id and getIs_rented. No constructor is declared, so a new instance
 * holds 0, false or null in every field until it is set.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class BatteryModel implements Serializable {
    private int id;
    /**
     * Like updated, startline and deadline, this is kept as a raw string; nothing here parses it
     * or checks its format.
     */
    private String created;
    private String updated;
    private boolean visibly;
    private int version;
    private String bms_id;
    private boolean is_rented;
    private int group_id;
    private int user_id;
    private String startline;
    private String deadline;
    /**
     * An int with no range check in its setter; any value, including a negative one, is stored as
     * given.
     */
    private int battery_level;
    private String battery_code;
    /**
     * Held as a double; nothing in this class rounds or formats it.
     */
    private double battery_rent_price;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getUpdated() {
        return updated;
    }

    public void setVisibly(boolean visibly) {
        this.visibly = visibly;
    }

    public boolean getVisibly() {
        return visibly;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setBms_id(String bms_id) {
        this.bms_id = bms_id;
    }

    public String getBms_id() {
        return bms_id;
    }

    public void setIs_rented(boolean is_rented) {
        this.is_rented = is_rented;
    }

    public boolean getIs_rented() {
        return is_rented;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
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

    public void setBattery_level(int battery_level) {
        this.battery_level = battery_level;
    }

    public int getBattery_level() {
        return battery_level;
    }

    public void setBattery_code(String battery_code) {
        this.battery_code = battery_code;
    }

    public String getBattery_code() {
        return battery_code;
    }

    public void setBattery_rent_price(double battery_rent_price) {
        this.battery_rent_price = battery_rent_price;
    }

    public double getBattery_rent_price() {
        return battery_rent_price;
    }
}
