/*
 * Entry screen: it shows the database and scan counters from AppPrefs, sends each button to its
 * screen or task, and runs the full scan. A scan first runs EScannerTask over installed apps. Its
 * listener (apps true) records each flagged package and, when the task ends, collects every file
 * under external storage and starts the file chain. scanNextFile then runs one FScannerTask per
 * file, and each one's end calls scanNextFile again until the queue is empty and ThreatsActivity
 * opens. All listeners of one scan share threats and files.
 */
package com.belvitia;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitia.classes.AppPrefs;
import com.belvitia.classes.OnScanEventListener;
import com.belvitia.classes.OnSimpleEventListener;
import com.belvitia.classes.ThreatsFound;
import com.belvitia.database.Signatures;
import com.belvitia.tasks.EScannerTask;
import com.belvitia.tasks.FScannerTask;
import com.belvitia.tasks.FirstInstallTask;
import com.belvitia.tasks.UpdateDBTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen: status of the signature database and of the scans, and a button to each screen.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    private AppPrefs prefs;
    private TextView status;

    /**
     * Threats of the current scan, filled by ScanListener and passed on as a Serializable extra.
     */
    private final ArrayList<ThreatsFound> threats = new ArrayList<ThreatsFound>();
    /**
     * Queue of file paths still to scan; scanNextFile takes from the front.
     */
    private final ArrayList<String> files = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        prefs = new AppPrefs(this);
        status = (TextView) findViewById(R.id.status);

        int[] buttons = {R.id.buttonScan, R.id.buttonAudit, R.id.buttonPrivacy, R.id.buttonFilters,
                R.id.buttonLocker, R.id.buttonSettings, R.id.buttonUpdate};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        //first start: the signature table is still empty
        if (Signatures.count(Signatures.class) == 0) {
            // FirstInstallTask reports through TaskListener, which shows a toast and refreshes the
            // status line.
            new FirstInstallTask(this, new TaskListener()).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that counters written by a finished scan or update appear.
        showStatus();
    }

    private void showStatus() {
        // Until values are stored, the defaults show "1", "-" and zero counts.
        status.setText(getString(R.string.text_status, prefs.getString("dbVersion", "1"),
                prefs.getString("dbVersionDate", "-"), prefs.getInteger("scanTotal", 0),
                prefs.getInteger("scanFoundTotal", 0)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonScan:
                // Only threats is reset here; the app scan's onFinishEvent resets files.
                threats.clear();
                EScannerTask eScannerTask = new EScannerTask(this);
                eScannerTask.setListener(new ScanListener(true));
                eScannerTask.execute();
                break;
            case R.id.buttonAudit:
                startActivity(new Intent(this, AuditActivity.class));
                break;
            case R.id.buttonPrivacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.buttonFilters:
                startActivity(new Intent(this, FiltersActivity.class));
                break;
            case R.id.buttonLocker:
                startActivity(new Intent(this, AppLockerActivity.class));
                break;
            case R.id.buttonSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.buttonUpdate:
                UpdateDBTask updateDBTask = new UpdateDBTask(this);
                updateDBTask.setListener(new TaskListener());
                updateDBTask.execute();
                break;
        }
    }

    //every file under the folder and its sub-folders
    private void listFiles(File folder) {
        // listFiles returns null for a path that cannot be listed, and such folders are skipped.
        File[] list = folder.listFiles();
        if (list != null) {
            for (File file : list) {
                if (file.isDirectory())
                    listFiles(file);
                else
                    files.add(file.getPath());
            }
        }
    }

    //the files are scanned one after the other, then the threats list opens
    private void scanNextFile() {
        // An empty queue ends the scan, including when storage held no files.
        if (files.isEmpty()) {
            showStatus();
            startActivity(new Intent(this, ThreatsActivity.class).putExtra("packages", threats));
        } else {
            // The next task starts only from this task's onFinishEvent, so file scans never
            // overlap.
            FScannerTask fScannerTask = new FScannerTask(this, files.remove(0));
            fScannerTask.setListener(new ScanListener(false));
            fScannerTask.execute();
        }
    }

    private class ScanListener implements OnScanEventListener {
        /**
         * True for the app scan and false for each file scan; it is stored as each threat's type
         * and decides whether onFinishEvent builds the file queue.
         */
        private final boolean apps;

        ScanListener(boolean apps) {
            this.apps = apps;
        }

        @Override
        public void onStartEvent() {
        }

        @Override
        public void onRefreshEvent(String scannedTotal, String threatsFound, String progress, boolean lastIsVirus,
                                   String packageName, String threatName, Drawable icon) {
            // Shows the name the task reports for the item it last scanned.
            status.setText(getString(R.string.text_scanning, packageName));
            if (lastIsVirus) {
                ThreatsFound threat = new ThreatsFound();
                threat.setName(threatName);
                threat.setType(apps);
                threat.setP(packageName);
                threats.add(threat);
            }
        }

        @Override
        public void onFinishEvent() {
            // Only the end of the app scan fills the queue; the end of a file scan just moves on
            // to the next file.
            if (apps) {
                files.clear();
                listFiles(Environment.getExternalStorageDirectory());
            }
            scanNextFile();
        }
    }

    private class TaskListener implements OnSimpleEventListener {
        @Override
        public void onStartEvent() {
        }

        @Override
        public void onFinishEvent(int code) {
            // Code 0 means success; any other code shows the update error.
            Toast.makeText(MainActivity.this, code == 0 ? R.string.text_done : R.string.text_update_error, Toast.LENGTH_LONG).show();
            showStatus();
        }
    }
}
