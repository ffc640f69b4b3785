/*
 * One call filter row: the number, whether calls from it are blocked, and whether autoMessage is
 * sent as an automatic SMS reply; the getters expose the two flags.
 */
package com.belvitia.database;

import com.orm.SugarRecord;

/**
 * Call filter: a blocked number and/or an automatic SMS reply.
 */
public class FilterCalls extends SugarRecord {
    public String phone;
    public boolean block;
    public boolean autoReply;
    public String autoMessage;

    public FilterCalls() {
    }

    /**
     * The two flags are independent, so a number can be blocked, auto-answered, or both.
     */
    public FilterCalls(String phone, boolean block, boolean autoReply, String autoMessage) {
        this.phone = phone;
        this.block = block;
        this.autoReply = autoReply;
        this.autoMessage = autoMessage;
    }

    public boolean getIsBlocked() {
        return block;
    }

    public boolean getAutoReply() {
        return autoReply;
    }
}
