/*
 * Serializable data holder for one staff account. It holds contact data (phone, name), rank codes
 * (grade, role), links to a group and a superior by id, and platform with device_token. It also
 * has a task id and six counters for batteries, bikes and services. Every field has a plain
 * getter/setter and there is no logic, so the counters change only when a caller sets them. With
 * no declared constructor, counts start at 0 and strings at null.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class StaffModel implements Serializable {
    private int id;
    private String created;
    private String updated;
    private boolean visibly;
    private int version;
    private String phone;
    private String name;
    /**
     * grade and role are bare int codes whose values this class neither defines nor checks.
     */
    private int grade;
    private int role;
    private int group_id;
    /**
     * superior_id refers to another record by id value only; there is no object link and no check
     * against self-reference.
     */
    private int superior_id;
    private String platform;
    /**
     * device_token and platform are stored exactly as given, and a null token stays null.
     */
    private String device_token;
    private int task_id;
    /**
     * The amount fields are independent ints, so nothing keeps rented_battery_amount at or below
     * battery_amount; setting 5 rented against 3 total is accepted.
     */
    private int battery_amount;
    private int bike_amount;
    private int rented_battery_amount;
    private int rented_bike_amount;
    /**
     * The processing and finished service counts are likewise set directly and are never derived
     * from each other.
     */
    private int processing_service_amount;
    private int finished_service_amount;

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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGrade() {
        return grade;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setSuperior_id(int superior_id) {
        this.superior_id = superior_id;
    }

    public int getSuperior_id() {
        return superior_id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setBattery_amount(int battery_amount) {
        this.battery_amount = battery_amount;
    }

    public int getBattery_amount() {
        return battery_amount;
    }

    public void setBike_amount(int bike_amount) {
        this.bike_amount = bike_amount;
    }

    public int getBike_amount() {
        return bike_amount;
    }

    public void setRented_battery_amount(int rented_battery_amount) {
        this.rented_battery_amount = rented_battery_amount;
    }

    public int getRented_battery_amount() {
        return rented_battery_amount;
    }

    public void setRented_bike_amount(int rented_bike_amount) {
        this.rented_bike_amount = rented_bike_amount;
    }

    public int getRented_bike_amount() {
        return rented_bike_amount;
    }

    public void setProcessing_service_amount(int processing_service_amount) {
        this.processing_service_amount = processing_service_amount;
    }

    public int getProcessing_service_amount() {
        return processing_service_amount;
    }

    public void setFinished_service_amount(int finished_service_amount) {
        this.finished_service_amount = finished_service_amount;
    }

    public int getFinished_service_amount() {
        return finished_service_amount;
    }
}
