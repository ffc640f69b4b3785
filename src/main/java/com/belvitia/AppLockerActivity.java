/*
 * Lists the launchable non-system apps and lets the user mark each one as locked, storing one AppL
 * row per locked package. onCreate queries the launcher activities, keeps the first entry seen for
 * each package, and fills the parallel packages and labels lists so that list position i maps to
 * packages.get(i). It then checks every row whose package already has an AppL row. onListItemClick
 * reads the checked state the list has already toggled and saves or deletes the matching row.
 */
package com.belvitia;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belvitia.database.AppL;

import java.util.ArrayList;

/**
 * App locker: launchable user apps, checked when locked; a tap locks or unlocks the app.
 */
public class AppLockerActivity extends ListActivity {

    /**
     * Package of each row, index-aligned with the adapter's labels; onListItemClick depends on
     * that alignment.
     */
    private final ArrayList<String> packages = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        ArrayList<String> labels = new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo app : pm.queryIntentActivities(intent, 0)) {
            String packageName = app.activityInfo.packageName;
            // Without the contains check, an app with several launcher activities would appear
            // more than once; FLAG_SYSTEM excludes system apps.
            if ((app.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packages.contains(packageName)) {
                packages.add(packageName);
                labels.add(app.loadLabel(pm).toString());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A count above zero means the package was locked earlier.
        for (int i = 0; i < packages.size(); i++)
            getListView().setItemChecked(i, AppL.count(AppL.class, "p = ?", new String[]{packages.get(i)}) > 0);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String packageName = packages.get(position);
        // The multiple-choice list has already flipped this row's checked state before the
        // callback, so checked here means the app is now locked.
        if (l.isItemChecked(position))
            new AppL(packageName).save();
        else
            AppL.deleteAll(AppL.class, "p = ?", packageName);
    }
}
