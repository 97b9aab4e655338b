/*
 * Response envelope parsed from each reply. The fragments treat status 200 as success and toast
 * the message otherwise.
 */
package com.velviria.maimai.http;

public class ResultData {
    private int status;
    private String message;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
