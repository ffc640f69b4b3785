package com.belvitia.database;

import com.orm.SugarRecord;

/**
 * SMS filter: messages containing this text are blocked.
 */
public class FilterTextMsg extends SugarRecord {
    public String text;

    public FilterTextMsg() {
    }

    public FilterTextMsg(String text) {
        this.text = text;
    }

    public String getTextString() {
        return text;
    }
}
