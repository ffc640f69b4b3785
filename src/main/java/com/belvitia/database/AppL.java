package com.belvitia.database;

import com.orm.SugarRecord;

/**
 * App locker: the package p is locked (table App_L).
 */
public class AppL extends SugarRecord {
    public String p;

    public AppL() {
    }

    public AppL(String p) {
        this.p = p;
    }
}
