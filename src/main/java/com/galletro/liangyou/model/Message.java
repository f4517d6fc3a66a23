/*
 * Holds one message's title, description and time as plain text, filled through the setters and
 * read back through the getters.
 */
package com.galletro.liangyou.model;

/**
 * One entry of the message list.
 */
public class Message {

    String title;
    String desc;
    String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
