/*
 * Serializable holder for one record's id, user_id, code, start and end strings and a bike flag.
 * The constructor fills every field, and the setters can change them later.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class RentalModel implements Serializable {
    private int id;
    private int user_id;
    private String code;
    private String startline;
    private String deadline;
    private boolean isBike;

    /**
     * user_id is the last argument although it is the second field. id and user_id are both ints,
     * so the compiler cannot catch them being swapped.
     */
    public RentalModel(int id, String code, String startline, String deadline, boolean isBike, int user_id) {
        this.id = id;
        this.code = code;
        this.startline = startline;
        this.deadline = deadline;
        this.isBike = isBike;
        this.user_id = user_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartline(String startline) {
        this.startline = startline;
    }

    /**
     * The setter name drops the is prefix of the field it writes; it pairs with isBike().
     */
    public void setBike(boolean bike) {
        isBike = bike;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getStartline() {
        return startline;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public String getDeadline() {
        return deadline;
    }


    public boolean isBike() {
        return isBike;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }
}
