/*
 * Walks the audit pager through its five detail pages and checks that each page shows the
 * description string with its own number. The USB page's button must open developer settings, and
 * the encryption page's button must request device encryption. The fifth page must hide its
 * button.
 */
package com.belvitia;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuditDetailTest {

    @Test
    public void detailPagesShowDescriptionAndOpenSettings() {
        AuditActivity activity = Robolectric.buildActivity(AuditActivity.class).setup().get();
        // Six slots let pages be indexed by pager position 1 to 5; slot 0 stays null.
        View[] pages = new View[6];
        for (int n = 1; n <= 5; n++) {
            activity.getView().setCurrentItem(n);
            // Idling the main looper lets the pager create the newly selected fragment before its
            // tag is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            pages[n] = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n).getView();
            // Strings are found by name, text_audit_description_1 to _5. Page n must show the
            // string ending in n.
            int id = activity.getResources().getIdentifier("text_audit_description_" + n, "string", "com.belvitia");
            assertEquals(activity.getString(id), ((TextView) pages[n].findViewById(R.id.textView)).getText().toString());
        }
        pages[2].findViewById(R.id.button).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        pages[3].findViewById(R.id.button).performClick();
        assertEquals("android.app.action.START_ENCRYPTION", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, pages[5].findViewById(R.id.button).getVisibility());
    }
}
