package com.belvitia.database;

import com.belvitia.classes.Encrypter;
import com.orm.SugarRecord;

/**
 * Virus signature: sign as Encrypter makes it, name the encrypted threat name.
 */
public class Signatures extends SugarRecord {
    public String sign;
    public String name;

    public Signatures() {
    }

    public Signatures(String sign, String name) {
        this.sign = sign;
        this.name = name;
    }

    //the threat name in plain text
    public String getName() {
        try {
            return new String(Encrypter.decrypt(name), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
