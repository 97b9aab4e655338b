/*
 * An immutable record of one push message with an id, an icon, a title and content. All four are
 * set by the constructor and only read afterwards; nothing here checks or resolves the icon value.
 */
package com.velviria.maimai.model;

public class PushMessage {
    private int id;
    private int icon;
    private String title;
    private String content;

    public PushMessage(int id, int icon, String title, String content) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
