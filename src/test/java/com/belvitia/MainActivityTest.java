/*
 * Starts MainActivity on an empty database and waits for the Signatures table to be filled. It
 * then checks that the entry with a known sign decrypts to the EICAR threat name. Finally it
 * checks the update button's label and that the status line starts at zero scanned.
 */
package com.belvitia;

import android.widget.TextView;

import com.belvitia.database.Signatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartSeedsSignaturesAndShowsButtons() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The table is filled off the main thread, so the test polls instead of asserting at once.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return Signatures.count(Signatures.class) > 0;
            }
        });
        // Finds the row by its stored sign value; getName decrypts the name column into plain
        // text.
        Signatures eicar = Signatures.find(Signatures.class, "sign = ?",
                "768888daba229ba944f33db470e26ed0a8c38da3096465b164367a2d283b1777").get(0);
        assertEquals("EICAR-Test-File", eicar.getName());
        assertEquals("Update", ((TextView) activity.findViewById(R.id.buttonUpdate)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.status)).getText().toString().contains("Scanned: 0"));
    }
}
