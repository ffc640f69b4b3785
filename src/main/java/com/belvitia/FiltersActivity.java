/*
 * Shows every stored call, SMS-number and SMS-word filter in one list and opens the matching
 * editor. onResume rebuilds the rows from the three tables each time the screen returns, so
 * changes made in an editor show up. Each row keeps its kind (0 call, 1 SMS number, 2 SMS word),
 * which indexes both the editors array and the filter_kinds strings. A tap opens the editor with
 * action 2 and the row's value; a menu item opens it with action 0.
 */
package com.belvitia;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belvitia.database.FilterCalls;
import com.belvitia.database.FilterSms;
import com.belvitia.database.FilterTextMsg;
import com.belvitia.helpers.FilterContact1Activity;
import com.belvitia.helpers.FilterContact2Activity;
import com.belvitia.helpers.FilterContact3Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every stored filter; a tap edits it, the menu adds one of each kind.
 */
public class FiltersActivity extends ListActivity {

    //editor of each kind: call, SMS number, SMS word
    private static final Class<?>[] editors = {FilterContact1Activity.class, FilterContact2Activity.class, FilterContact3Activity.class};

    /**
     * One map per row: "value" and "name" are displayed, and "kind" selects the editor on a tap.
     */
    private final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter adapter;
    private String[] kinds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Indexed by kind, so it needs at least three entries in the same order as editors, and no
        // more entries than editors.
        kinds = getResources().getStringArray(R.array.filter_kinds);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"value", "name"}, new int[]{android.R.id.text1, android.R.id.text2});
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared and refilled in place, because the adapter holds this same list object.
        rows.clear();
        for (FilterCalls filter : FilterCalls.listAll(FilterCalls.class))
            addRow(filter.phone, 0);
        for (FilterSms filter : FilterSms.listAll(FilterSms.class))
            addRow(filter.phone, 1);
        for (FilterTextMsg filter : FilterTextMsg.listAll(FilterTextMsg.class))
            addRow(filter.text, 2);
        adapter.notifyDataSetChanged();
    }

    private void addRow(String value, int kind) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put("value", value);
        // Example: a stored FilterSms with phone "555" becomes value "555", name kinds[1] and kind
        // 1.
        row.put("name", kinds[kind]);
        row.put("kind", kind);
        rows.add(row);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int kind = (Integer) rows.get(position).get("kind");
        // Kind 2 rows hold a word, so the value goes in the "word" extra; call and SMS-number rows
        // use "phoneNumber".
        startActivity(new Intent(this, editors[kind]).putExtra("action", 2)
                .putExtra(kind == 2 ? "word" : "phoneNumber", (String) rows.get(position).get("value")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id equals its kind, which is how onOptionsItemSelected picks the editor.
        for (int kind = 0; kind < kinds.length; kind++)
            menu.add(Menu.NONE, kind, kind, kinds[kind]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, editors[item.getItemId()]).putExtra("action", 0));
        return true;
    }
}
