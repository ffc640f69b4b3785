package com.belvitia.database;

import com.orm.SugarRecord;

/**
 * SMS filter: messages from this number are blocked.
 */
public class FilterSms extends SugarRecord {
    public String phone;

    public FilterSms() {
    }

    public FilterSms(String phone) {
        this.phone = phone;
    }
}
