/*
 * Wraps a list of Message entries, set as a whole through setList.
 */
package com.galletro.liangyou.model;

import java.util.ArrayList;

public class MessageWarp {

    ArrayList<Message> list;

    public void setList(ArrayList<Message> list) {
        this.list = list;
    }
}
