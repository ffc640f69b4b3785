/*
 * Expandable list of app groups. groups[i] holds a map with "drawable", "category" and
 * "appsCount", and children[i] holds the package names in that group, so the two lists must be
 * index-aligned and of equal length. Group rows and child rows both reuse row_privacy. Each child
 * row looks up its package's label and icon through PackageManager when drawn. setGroupIcon is the
 * hook a subclass overrides when "drawable" holds another type.
 */
package com.belvitia.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups of apps: a group row shows its "drawable", "category" and "appsCount", a child row the
 * app's icon, label and package.
 */
public class Privacy1Adapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<HashMap<String, Object>> groups;
    private final ArrayList<ArrayList<String>> children;

    public Privacy1Adapter(Context context, ArrayList<HashMap<String, Object>> groups, ArrayList<ArrayList<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    //the group's "drawable" is a Drawable here
    protected void setGroupIcon(ImageView icon, Object drawable) {
        icon.setImageDrawable((Drawable) drawable);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // children needs an entry for every group index, even if that entry is an empty list.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_privacy, parent, false);
        }
        HashMap<String, Object> group = groups.get(groupPosition);
        // "category" and "appsCount" are shown through toString, so any object works; for example,
        // Integer 12 shows "12".
        setGroupIcon((ImageView) convertView.findViewById(R.id.list_image), group.get("drawable"));
        ((TextView) convertView.findViewById(R.id.name)).setText(group.get("category").toString());
        ((TextView) convertView.findViewById(R.id.description)).setText(group.get("appsCount").toString());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_privacy, parent, false);
        }
        String packageName = children.get(groupPosition).get(childPosition);
        PackageManager pm = context.getPackageManager();
        String label = packageName;
        // If the package is not installed, the catch leaves the label as the package name.
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            label = pm.getApplicationLabel(ai).toString();
            ((ImageView) convertView.findViewById(R.id.list_image)).setImageDrawable(ai.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(label);
        ((TextView) convertView.findViewById(R.id.description)).setText(packageName);
        return convertView;
    }
}
