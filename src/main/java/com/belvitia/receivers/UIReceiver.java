/*
 * On package install or replace broadcasts, while the onInstallScan preference is on (default
 * true), fingerprints the package's APK and looks it up in the Signatures table. The fingerprint
 * is the APK's MD5 checksum, upper-cased, encrypted by Encrypter, hex-encoded and cut to 64
 * characters to match the sign column. A match opens TransparentUIActivity with the package and
 * decrypted threat name, plays an alert and posts a threat notification; no match posts an
 * all-clear. Both use notification id 1, so each result replaces the previous one.
 */
package com.belvitia.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.belvitia.R;
import com.belvitia.classes.AppPrefs;
import com.belvitia.classes.Encrypter;
import com.belvitia.classes.Utils;
import com.belvitia.database.Signatures;
import com.belvitia.helpers.TransparentUIActivity;

import java.util.List;

public class UIReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        AppPrefs preferences = new AppPrefs(context);
        if(preferences.getBoolean("onInstallScan",true)) {
            String action = intent.getAction();
            if ((action.equals(Intent.ACTION_PACKAGE_ADDED)) || (action.equals(Intent.ACTION_PACKAGE_REPLACED))) {
                if (intent.getData() != null) {
                    String data = intent.getDataString();
                    // Strips the scheme, so "package:com.example.app" becomes "com.example.app".
                    String packageName = data.replace("package:", "");
                    try {
                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo ai = null;
                        // If the package is gone by the time this runs, ai stays null and nothing
                        // is shown.
                        try {
                            ai = pm.getApplicationInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {

                        }
                        if (ai != null) {
                            String applicationName = (String) pm.getApplicationLabel(ai);
                            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
                            Encrypter encrypt = new Encrypter();
                            // init runs before encrypt, which uses what it sets up.
                            encrypt.init();
                            // substring needs at least 64 hex characters, that is 32 encrypted
                            // bytes; a shorter result throws and the outer catch ends the scan
                            // with no notification.
                            String signature = encrypt.bytesToHex(encrypt.encrypt(Encrypter.getMD5Checksum(pkgInfo.applicationInfo.sourceDir).toUpperCase())).substring(0, 64);
                            List<Signatures> result = Signatures.find(Signatures.class, "sign = ?", signature);
                            NotificationCompat.Builder mBuilder;
                            if (result.size() > 0) {
                                mBuilder = new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.mipmap.ic_launcher_transparent)
                                        .setContentTitle(context.getString(R.string.text_ui_detected_title))
                                        .setContentText(context.getString(R.string.text_ui_detected_message))
                                        .setColor(context.getResources().getColor(R.color.active_scan_threat));
                                // Its own try, so a failure to start the dialog still lets the
                                // sound and notification go out.
                                try {
                                    Intent detected = new Intent(context, TransparentUIActivity.class);
                                    detected.putExtra("package", packageName)
                                            .putExtra("threatName", new String(Encrypter.decrypt(result.get(0).name)))
                                            .putExtra("actionID", 1).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(detected);
                                }catch(Exception e){

                                }
                                Utils.playSoundFromRaw(context, R.raw.alert);
                            } else {
                                mBuilder = new NotificationCompat.Builder(context)
                                        .setContentTitle(applicationName + " " + context.getString(R.string.text_ui_title_ok))
                                        .setContentText(applicationName + " " + context.getString(R.string.text_ui_message_ok))
                                        .setSmallIcon(R.mipmap.ic_launcher_transparent)
                                        .setColor(context.getResources().getColor(R.color.active_scan_ok));
                            }
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // The fixed id 1 means only the latest install result stays visible.
                            notificationManager.notify(1, mBuilder.build());
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }
}
