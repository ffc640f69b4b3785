/*
 * Lists the threats passed in the "packages" extra, each row showing the threat name over its
 * package or path. A tap on an app threat opens the system uninstall prompt. A tap on a file
 * threat deletes the file and, only if deletion succeeds, drops the entry from both threats and
 * rows, which must stay index-aligned.
 */
package com.belvitia;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belvitia.classes.ThreatsFound;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Threats found by a scan (extra "packages"); a tap uninstalls the app or deletes the file.
 */
public class ThreatsActivity extends ListActivity {

    private ArrayList<ThreatsFound> threats;
    private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        threats = (ArrayList<ThreatsFound>) getIntent().getSerializableExtra("packages");
        // A missing extra gives an empty list rather than a crash.
        if (threats == null)
            threats = new ArrayList<ThreatsFound>();
        for (ThreatsFound threat : threats) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("name", threat.getName());
            row.put("p", threat.getP());
            rows.add(row);
        }
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "p"}, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ThreatsFound threat = threats.get(position);
        // True marks an installed app; its row stays, because the uninstall happens in another
        // activity.
        if (threat.getType()) {
            startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + threat.getP())));
        } else if (new File(threat.getP()).delete()) {
            // Removing from both lists at the same index keeps every position pointing to the same
            // entry in each.
            threats.remove(position);
            rows.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
