/*
 * Checks one file, given by path, against the Signatures table on a background thread and reports
 * a single result to an OnScanEventListener in the same seven-value shape the package scanner
 * uses. Start and finish events bracket the check, and the AppPrefs totals "scanTotal" and
 * "scanFoundTotal" are raised by it.
 */
package com.belvitia.tasks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.belvitia.classes.AppPrefs;
import com.belvitia.classes.Encrypter;
import com.belvitia.classes.OnScanEventListener;
import com.belvitia.database.Signatures;

import java.util.List;

//класс задачи для проверки файлов на SD-карте

public class FScannerTask extends AsyncTask<Void, Object, Void> {

    private Context ctx;//контекст
    private Encrypter encrypt;//класс шифрования
    private AppPrefs prefs;//класс для записи/чтения настроек
    private String path;//"путь" к файлу

    private OnScanEventListener listener;//интерфейс активити/фрагмента, она должен обрабатывать эти изменения

    public FScannerTask(Context ctx, String path) {
        super();
        this.ctx = ctx;
        this.path = path;
        //инициализация доп классов
        encrypt = new Encrypter();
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
        // Both stay 0 because only one file is checked; they keep the published values in line
        // with the listener's package-scan shape.
        int appsTotal = 0;
        int appsFound = 0;

        // Any exception, such as an unreadable path, skips the counters and publishProgress, yet
        // onPostExecute still calls onFinishEvent.
        try {
            //получаем из БД сигнатуру, макс данные из этой сигнатуры
            List<Signatures> found = Signatures.find(Signatures.class,
                    "sign = ?",
                    encrypt.bytesToHex(encrypt.encrypt(Encrypter.getMD5Checksum(path).toUpperCase())).substring(0, 64));

            // Lookup works as in the package scanner: MD5 of the file, uppercased, encrypted,
            // hex-encoded and cut to 64 characters.
            String dataThreatName = "";
            if(found.size() > 0){
                dataThreatName = found.get(0).getName();
                prefs.putInteger("scanFoundTotal", prefs.getInteger("scanFoundTotal", 0) + 1);

            }
            prefs.putInteger("scanTotal", prefs.getInteger("scanTotal", 0) + 1);

            // Progress is always "0" and the icon slot is null, so the listener must accept a null
            // Drawable here.
            publishProgress(String.valueOf(appsTotal), String.valueOf(appsFound), String.valueOf(Math.round(0)), found.size() > 0, path, dataThreatName, null);

        } catch (Exception ignored) {
        }

        return null;
    }

    //передаём результат проверки слушателю
    @Override
    protected void onProgressUpdate(Object... values) {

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
