/*
 * Loads the preference screen from XML and reacts to each stored change by starting or stopping
 * what the key governs. "security2" sets or cancels an alarm, "isAppLockerRegistered" starts or
 * stops AppProtectService, and "isWebRegistered" renews a browser history observer. The
 * "deviceAdmin" entry opens the system prompt that enables DeviceAdminReceiver. The listener
 * exists only between onCreate and onDestroy, so this screen acts only on changes made while it is
 * open.
 */
package com.belvitia;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.belvitia.receivers.AlarmManagerReceiver;
import com.belvitia.receivers.BrowserReceived;
import com.belvitia.receivers.DeviceAdminReceiver;
import com.belvitia.services.AppProtectService;

/**
 * Settings (res/xml/preferences.xml); a change starts or stops what it governs.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Tapping this preference launches the device admin activation screen for this app's
        // receiver; the XML must define the "deviceAdmin" key, or findPreference returns null.
        findPreference("deviceAdmin").setIntent(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, DeviceAdminReceiver.class)));
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDestroy() {
        // Removes the listener registered in onCreate so that no callbacks reach a destroyed
        // activity.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("security2")) {
            if (prefs.getBoolean(key, false))
                AlarmManagerReceiver.setAlarm(this);
            else
                AlarmManagerReceiver.cancelAlarm(this);
        } else if (key.equals("isAppLockerRegistered")) {
            Intent service = new Intent(this, AppProtectService.class);
            if (prefs.getBoolean(key, false))
                startService(service);
            else
                stopService(service);
        } else if (key.equals("isWebRegistered")) {
            //as BootReceiver does
            BrowserReceived observer = BrowserReceived.renew(this, prefs.getBoolean(key, false));
            // Only a non-null observer is registered, and it watches the history URI together with
            // its descendants.
            if (observer != null)
                getContentResolver().registerContentObserver(Uri.parse("content://com.android.chrome.browser/history"), true, observer);
        }
    }
}
