/*
 * An immutable record of an id, a time text and a content text. The constructor sets all three,
 * and only getters follow.
 */
package com.velviria.maimai.model;

public class PlatformService {
    private int id;
    private String time;
    private String content;

    public PlatformService(int id, String time, String content) {
        this.id = id;
        this.time = time;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
