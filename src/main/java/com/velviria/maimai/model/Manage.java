/*
 * Serializable holder for one item's id, code, time and rental amount plus two flags. All of it is
 * set in one constructor call and can still be changed through the setters afterwards.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class Manage implements Serializable {
    private int id;
    private String time;
    private String code;
    private boolean bike;
    private boolean extendRental;
    private double rental;

    /**
     * The argument order differs from the field order: code comes before time, and rental comes
     * before extendRental. Positional calls must follow this signature, e.g. new Manage(1, code,
     * time, true, 20.0, false).
     */
    public Manage(int id, String code, String time, boolean bike, double rental, boolean extendRental) {
        this.id = id;
        this.code = code;
        this.time = time;
        this.bike = bike;
        this.rental = rental;
        this.extendRental = extendRental;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setBike(boolean bike) {
        this.bike = bike;
    }

    public boolean isBike() {
        return bike;
    }

    public void setExtendRental(boolean extendRental) {
        this.extendRental = extendRental;
    }

    public boolean isExtendRental() {
        return extendRental;
    }

    public void setRental(double rental) {
        this.rental = rental;
    }

    public double getRental() {
        return rental;
    }
}
