/*
 * Checks installed packages against the Signatures table on a background thread and reports each
 * checked package to an OnScanEventListener. onPreExecute signals the start, doInBackground hashes
 * each package's APK file and looks it up, publishProgress carries seven values to
 * onProgressUpdate, and onPostExecute signals the end. The AppPrefs totals "scanTotal" and
 * "scanFoundTotal" grow across runs and are not reset here. The listener must be set before
 * execute() or onStartEvent is missed.
 */
package com.belvitia.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.belvitia.classes.AppPrefs;
import com.belvitia.classes.Encrypter;
import com.belvitia.classes.OnScanEventListener;
import com.belvitia.database.Signatures;

import java.util.List;

//класс задачи для проверки установленных приложений

public class EScannerTask extends AsyncTask<Void, Object, Void> {

    private Context ctx;//контекст
    private Encrypter encrypt;//класс шифрования
    private AppPrefs prefs;//класс для записи/чтения настроек

    private OnScanEventListener listener;//интерфейс активити/фрагмента, она должен обрабатывать эти изменения

    public EScannerTask(Context ctx) {
        super();
        this.ctx = ctx;
        //инициализация доп классов
        encrypt = new Encrypter();
        // init() runs once here, so every lookup in doInBackground uses the same prepared
        // Encrypter.
        encrypt.init();
        prefs = new AppPrefs(ctx);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStartEvent();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        PackageManager pm = ctx.getPackageManager();

        List<PackageInfo> apps = ctx.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);

        int appsTotal = 0;
        int appsFound = 0;
        //перебираем установленные приложения
        if (apps != null) {

            for (PackageInfo application : apps) {
                // Only packages with nonzero applicationInfo.flags are counted; appsTotal rises
                // before the try, so a package that throws still moves progress forward but is
                // never published.
                if (application.applicationInfo.flags != 0) {
                    appsTotal++;
                    try {
                        //получаем информацию о приложении
                        PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo(application.packageName, 0);

                        // Percent of the whole installed list: the 30th counted package out of 120
                        // gives 30 / 120 * 100 = 25.0, published as "25".
                        float progress = (float) appsTotal / apps.size() * 100;

                        //получаем из БД сигнатуру, макс данные из этой сигнатуры
                        List<Signatures> found = Signatures.find(Signatures.class,
                                "sign = ?",
                                encrypt.bytesToHex(encrypt.encrypt(Encrypter.getMD5Checksum(application.applicationInfo.sourceDir).toUpperCase())).substring(0, 64));

                        // found holds rows whose sign equals the APK's MD5 checksum, uppercased,
                        // passed through encrypt() and bytesToHex() and cut to 64 characters; any
                        // match marks the package as a threat, and the first row supplies its
                        // name.
                        String dataThreatName = "";
                        if(found.size() > 0){
                            appsFound++;
                            dataThreatName = found.get(0).getName();
                            prefs.putInteger("scanFoundTotal", prefs.getInteger("scanFoundTotal", 0) + 1);

                        }
                        prefs.putInteger("scanTotal", prefs.getInteger("scanTotal", 0) + 1);

                        // The order is total, found, percent, threat flag, package name, threat
                        // name, icon, and it must match the positional casts in onProgressUpdate.
                        publishProgress(String.valueOf(appsTotal), String.valueOf(appsFound), String.valueOf(Math.round(progress)), found.size() > 0, application.packageName, dataThreatName, pkgInfo.applicationInfo.loadIcon(pm));

                    } catch (Exception ignored) {
                    }
                }

            }
        }
        return null;
    }

    //передаём результат проверки слушателю
    @Override
    protected void onProgressUpdate(Object... values) {

        // Runs on the UI thread; a changed value order in publishProgress breaks these casts with
        // a ClassCastException.
        if (listener != null) {
            listener.onRefreshEvent((String)values[0], (String)values[1], (String)values[2], (Boolean)values[3], (String)values[4], (String)values[5], (Drawable)values[6]);
        }
    }


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onFinishEvent();
        }
    }

    public void setListener(OnScanEventListener listener) {
        this.listener = listener;
    }
}
