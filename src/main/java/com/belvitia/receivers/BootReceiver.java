/*
 * On each broadcast it receives, restores the protections the user turned on: the app-lock
 * service, a browser-history observer and the daily scan alarm. Each is gated by its own
 * preference flag, all defaulting to off.
 */
package com.belvitia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvitia.classes.AppPrefs;
import com.belvitia.services.AppProtectService;

import java.util.ArrayList;

public class BootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        AppPrefs prefs = new AppPrefs(context);
        if(prefs.getBoolean("isAppLockerRegistered",false)) {
            Intent i = new Intent(context, AppProtectService.class);
            context.startService(i);
        }
        if(prefs.getBoolean("isWebRegistered",false)) {
            ArrayList<String> uris = new ArrayList<>();
            uris.add("content://com.android.chrome.browser/history");
            // renew unregisters any earlier observer first, so running this again does not stack
            // observers; one observer serves every URI in the list.
            BrowserReceived mObserver = BrowserReceived.renew(context, true);
            for(String p : uris){
                try{
                    Uri u = Uri.parse(p);
                    // Descendant URIs are watched too; a failed registration is ignored and the
                    // loop moves on.
                    context.getContentResolver().registerContentObserver(u, true, mObserver);
                }catch (Exception e){

                }
            }
        }
        if(prefs.getBoolean("security2",false)) {
            AlarmManagerReceiver.setAlarm(context);
        }
    }
}
