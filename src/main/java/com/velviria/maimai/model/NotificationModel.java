/*
 * A serializable holder for one notification's id, title, body and creation time, filled through
 * setters and read through getters. Being Serializable, it can travel in an Intent extra or a
 * Bundle. The created time stays plain text and is never parsed here.
 */
package com.velviria.maimai.model;

import java.io.Serializable;

public class NotificationModel implements Serializable {
    private int id;
    private String title;
    private String body;
    private String created;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }
}
