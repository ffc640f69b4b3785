/*
 * Same expandable list as Privacy1Adapter, except that each group's "drawable" is an Integer
 * resource id shown through setImageResource.
 */
package com.belvitia.adapters;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Privacy1Adapter for groups whose "drawable" is a drawable resource id.
 */
public class Privacy2Adapter extends Privacy1Adapter {

    public Privacy2Adapter(Context context, ArrayList<HashMap<String, Object>> groups, ArrayList<ArrayList<String>> children) {
        super(context, groups, children);
    }

    @Override
    protected void setGroupIcon(ImageView icon, Object drawable) {
        // A value that is not an Integer throws ClassCastException here.
        icon.setImageResource((Integer) drawable);
    }
}
