/*
 * Drives the three filter editors and the filter list through their intents. Each editor opens
 * with an "action" extra, 0 for a new filter and 2 for an existing one, plus the key that editor
 * reads. The first float button saves and finishes, and the second deletes. After each step the
 * tests read the Sugar tables FilterCalls, FilterSms and FilterTextMsg. They also check that the
 * list reloads on resume and starts the right editor for a tapped row.
 */
package com.belvitia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belvitia.database.FilterCalls;
import com.belvitia.database.FilterSms;
import com.belvitia.database.FilterTextMsg;
import com.belvitia.helpers.FilterContact1Activity;
import com.belvitia.helpers.FilterContact2Activity;
import com.belvitia.helpers.FilterContact3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /**
     * Builds and fully sets up the editor with the given action and lookup extra. The value is
     * null for a new filter, so the editor has to handle the key being absent.
     */
    private Activity open(Class<? extends Activity> c, int action, String key, String value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("action", action).putExtra(key, value);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private EditText text(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Types the main field and taps save. The activity must then be finishing; a validation error
     * would leave it open and fail the assertion.
     */
    private void save(Activity a, String value) {
        text(a, R.id.editText).setText(value);
        a.findViewById(R.id.buttonFloat1).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void callFilterAddEditDelete() {
        Activity a = open(FilterContact1Activity.class, 0, "phoneNumber", null);
        a.findViewById(R.id.buttonFloat1).performClick();
        // Saving with an empty number must show the error, keep the editor open and store no row.
        assertEquals("Cannot be empty", text(a, R.id.editText).getError().toString());
        assertFalse(a.isFinishing());
        assertEquals(0, FilterCalls.count(FilterCalls.class));
        ((CheckBox) a.findViewById(R.id.checkBox3)).setChecked(true);
        // Checking the auto-reply box must reveal the message field.
        assertEquals(View.VISIBLE, text(a, R.id.editText2).getVisibility());
        text(a, R.id.editText2).setText("busy");
        save(a, "555");
        FilterCalls f = FilterCalls.first(FilterCalls.class);
        assertEquals("busy", f.autoMessage);
        // Only the auto-reply box was checked, so the row must have autoReply set and block
        // cleared.
        assertTrue(f.autoReply && !f.block);

        // Action 2 with number 555 loads the stored row, so its auto-reply text must be prefilled.
        a = open(FilterContact1Activity.class, 2, "phoneNumber", "555");
        assertEquals("busy", text(a, R.id.editText2).getText().toString());
        ((CheckBox) a.findViewById(R.id.checkBox2)).setChecked(true);
        save(a, "556");
        f = FilterCalls.first(FilterCalls.class);
        // The count stays at 1 after the number changes from 555 to 556, so editing updates the
        // row in place instead of adding a second one.
        assertEquals(1, FilterCalls.count(FilterCalls.class));
        assertTrue(f.block && "556".equals(f.phone));

        a = open(FilterContact1Activity.class, 2, "phoneNumber", "556");
        // The second float button on an existing filter deletes its row.
        a.findViewById(R.id.buttonFloat2).performClick();
        assertEquals(0, FilterCalls.count(FilterCalls.class));
    }

    @Test
    public void smsNumberAndWordAddDelete() {
        // The SMS-number editor keys on "phoneNumber" and the text editor on "word", the same keys
        // used later to open them for deletion.
        save(open(FilterContact2Activity.class, 0, "phoneNumber", null), "777");
        save(open(FilterContact3Activity.class, 0, "word", null), "casino");
        assertEquals("777", FilterSms.first(FilterSms.class).phone);
        assertEquals("casino", FilterTextMsg.first(FilterTextMsg.class).text);

        open(FilterContact2Activity.class, 2, "phoneNumber", "777").findViewById(R.id.buttonFloat2).performClick();
        open(FilterContact3Activity.class, 2, "word", "casino").findViewById(R.id.buttonFloat2).performClick();
        assertEquals(0, FilterSms.count(FilterSms.class) + FilterTextMsg.count(FilterTextMsg.class));
    }

    @Test
    public void listShowsFiltersAndOpensEditors() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonFilters).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(FiltersActivity.class.getName(), start.getComponent().getClassName());

        // These rows are saved before FiltersActivity is built, so its first load must show two of
        // them.
        new FilterCalls("111", true, false, "").save();
        new FilterSms("222").save();
        ActivityController<FiltersActivity> c = Robolectric.buildActivity(FiltersActivity.class, start).setup();
        FiltersActivity a = c.get();
        ListView list = a.getListView();
        assertEquals(2, list.getCount());
        new FilterTextMsg("win").save();
        // The text filter is saved after the list was built. Pausing and resuming must show it, so
        // the list reloads its data on resume.
        c.pause().resume();
        assertEquals(3, list.getCount());

        // With one filter of each kind, the rows run call, SMS number, word. Position 2 is
        // therefore "win" and opens the text editor in edit mode.
        list.performItemClick(null, 2, 2);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FilterContact3Activity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("action", -1));
        assertEquals("win", i.getStringExtra("word"));
        list.performItemClick(null, 1, 1);
        assertEquals("222", shadowOf(a).getNextStartedActivity().getStringExtra("phoneNumber"));

        // Menu item 0 must open the call-filter editor in add mode, action 0.
        shadowOf(a).clickMenuItem(0);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(FilterContact1Activity.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("action", -1));
        // Up leads back to the list
        FilterContact1Activity editor = Robolectric.buildActivity(FilterContact1Activity.class, i).setup().get();
        assertEquals(FiltersActivity.class.getName(), editor.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
