/*
 * Notice record read from JSON, with getters only. createTime is a count of seconds, so it must be
 * multiplied by 1000 for java.util.Date.
 */
package com.example.driver.model.entity;

/**
 * 通知. createTime is in seconds; img is a picture URL and may be empty.
 */
public class NoticeEntity {

    private String id;
    private String title;
    private String content;
    private String img;
    private long createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public long getCreateTime() {
        return createTime;
    }
}
