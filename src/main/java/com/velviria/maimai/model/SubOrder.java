/*
 * Serializable data holder whose unified_order_id refers to another order by id. Alongside it sit
 * its own type code, amount, agent, identity details, lease, subject and description. Every field
 * has a plain getter and setter, and nothing is derived or validated. With no declared
 * constructor, every field starts at 0, false or null.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class SubOrder implements Serializable {
    private int id;
    private String created;
    private String updated;
    private boolean visibly;
    private int version;
    private int user_id;
    /**
     * An int reference only; nothing here loads or checks the order it points to.
     */
    private int unified_order_id;
    /**
     * order_type and order_identity_type are int codes with no values defined in this class.
     */
    private int order_type;
    /**
     * amount is a double while identity_amount is an int. Moving 2.5 from one to the other needs
     * an explicit cast, which truncates it to 2.
     */
    private double amount;
    private int agent_id;
    private int order_identity_type;
    private int order_identity;
    private int identity_amount;
    /**
     * lease is an int with no unit attached in this class.
     */
    private int lease;
    private String subject;
    private String description;
    /**
     * identity_code is a string and identity_rent a double, next to order_identity, an int;
     * nothing here ties the three together or checks that they agree.
     */
    private String identity_code;
    private double identity_rent;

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

    public void setUnified_order_id(int unified_order_id) {
        this.unified_order_id = unified_order_id;
    }

    public int getUnified_order_id() {
        return unified_order_id;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }

    public int getAgent_id() {
        return agent_id;
    }

    public void setOrder_identity_type(int order_identity_type) {
        this.order_identity_type = order_identity_type;
    }

    public int getOrder_identity_type() {
        return order_identity_type;
    }

    public void setOrder_identity(int order_identity) {
        this.order_identity = order_identity;
    }

    public int getOrder_identity() {
        return order_identity;
    }

    public void setIdentity_amount(int identity_amount) {
        this.identity_amount = identity_amount;
    }

    public int getIdentity_amount() {
        return identity_amount;
    }

    public void setLease(int lease) {
        this.lease = lease;
    }

    public int getLease() {
        return lease;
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

    public void setIdentity_code(String identity_code) {
        this.identity_code = identity_code;
    }

    public String getIdentity_code() {
        return identity_code;
    }

    public void setIdentity_rent(double identity_rent) {
        this.identity_rent = identity_rent;
    }

    public double getIdentity_rent() {
        return identity_rent;
    }
}
