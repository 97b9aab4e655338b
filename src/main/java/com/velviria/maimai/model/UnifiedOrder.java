/*
 * A serializable order record holding the order number, amount, description, creation text,
 * status, user id and type. Setters fill it and getters read it back, with no checks or
 * conversions.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class UnifiedOrder implements Serializable {
    private int id;
    /**
     * With Gson's default naming, a JSON key must match these snake_case field names exactly,
     * underscores included.
     */
    private String unified_order_no;
    private double amount;
    private String description;
    private String created;
    /**
     * order_status, user_id and order_type are plain ints that default to 0, so an unset value
     * reads the same as an explicit 0.
     */
    private int order_status;
    private int user_id;
    private int order_type;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setUnified_order_no(String unified_order_no) {
        this.unified_order_no = unified_order_no;
    }

    public String getUnified_order_no() {
        return unified_order_no;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public int getOrder_type() {
        return order_type;
    }
}
