/*
 * Serializable data holder for one service record, with a getter/setter pair per field and no
 * other behaviour. It carries user, bike, group and staff ids, a location (lng, lat, formatted
 * address) and timing strings. It also holds the request text, a status code, feedback (appraisal
 * text and two star counts) and money fields. Nothing is validated, and with no declared
 * constructor every field starts at 0, false or null.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class RepairModel implements Serializable {
    private int id;
    private String created;
    private String updated;
    /**
     * visibly and version are plain stored values; nothing in this class reads version or bumps it
     * when a field changes.
     */
    private boolean visibly;
    private int version;
    private int user_id;
    private int bike_id;
    private int group_id;
    /**
     * service_type and service_status are bare int codes. This class defines no values for them
     * and passes any number through unchecked.
     */
    private int service_type;
    private String subject;
    private String description;
    /**
     * Longitude and latitude are separate doubles with no range checks, so a swapped pair such as
     * lng 31.2, lat 121.5 would be stored as given.
     */
    private double lng;
    private double lat;
    private String formatted_address;
    /**
     * Like created and updated, the reserved time is a raw string, and parsing it is left to
     * whoever reads it.
     */
    private String reserved_time;
    private String phone;
    private int service_status;
    private String appraisal;
    /**
     * Both star ratings are unbounded ints, so any value, including 0 or a negative number, is
     * kept.
     */
    private int attitude_stars;
    private int speed_stars;
    private int staff_id;
    /**
     * The only money field here, held as a double with no rounding applied.
     */
    private double amount;
    private int service_order_id;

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

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setBike_id(int bike_id) {
        this.bike_id = bike_id;
    }

    public int getBike_id() {
        return bike_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public int getService_type() {
        return service_type;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLng() {
        return lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setReserved_time(String reserved_time) {
        this.reserved_time = reserved_time;
    }

    public String getReserved_time() {
        return reserved_time;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setService_status(int service_status) {
        this.service_status = service_status;
    }

    public int getService_status() {
        return service_status;
    }

    public void setAppraisal(String appraisal) {
        this.appraisal = appraisal;
    }

    public String getAppraisal() {
        return appraisal;
    }

    public void setAttitude_stars(int attitude_stars) {
        this.attitude_stars = attitude_stars;
    }

    public int getAttitude_stars() {
        return attitude_stars;
    }

    public void setSpeed_stars(int speed_stars) {
        this.speed_stars = speed_stars;
    }

    public int getSpeed_stars() {
        return speed_stars;
    }

    public void setStaff_id(int staff_id) {
        this.staff_id = staff_id;
    }

    public int getStaff_id() {
        return staff_id;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public void setService_order_id(int service_order_id) {
        this.service_order_id = service_order_id;
    }

    public int getService_order_id() {
        return service_order_id;
    }
}
