/*
 * Downloads an XML signature list from the URL saved in AppPrefs under "updateUrl" and inserts
 * signatures not yet stored when the server's version code is higher than the saved one.
 * doInBackground fetches and parses, recording failure in errorCode, and onPostExecute on the UI
 * thread saves the version and the update date when errorCode is 0, then passes errorCode to the
 * listener. The listener must be set before execute() to receive onStartEvent.
 */
package com.belvitia.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belvitia.classes.AppPrefs;
import com.belvitia.classes.ECodes;
import com.belvitia.classes.OnSimpleEventListener;
import com.belvitia.database.Signatures;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Задача для обновления БД сигнатур
 */
public class UpdateDBTask extends AsyncTask<Void, Void, Void> {


    private String dbVersion;//версия базы
    private int dbVersionCode = 0;//код версии базы

    /**
     * 0 means success; onPostExecute treats any other value as failure.
     */
    private int errorCode = 0;//ошибка

    private Context context;
    private AppPrefs appPrefs;//данный для записи/чтения
    private OnSimpleEventListener listener;//класс для управления запуском задачи

    public UpdateDBTask(Context context) {
        this.context = context;
        appPrefs = new AppPrefs(context);
    }

    public void setListener(OnSimpleEventListener listener) {
        this.listener = listener;
    }

    //перед началом - обработка окна загрузки
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStartEvent();
        }
    }

    //получаем xml файл
    public static Document getDocument(String url) throws Exception {
        URL u = new URL(url);
        URLConnection conn = u.openConnection();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        //запрещаем DOCTYPE, чтобы не подгружались внешние сущности
        try {
            // If the parser rejects this feature, the exception is dropped and parsing goes on
            // with default settings.
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        InputStream inputStream = null;
        try {
            inputStream = conn.getInputStream();
            return  builder.parse(inputStream);
        } finally {
            if (inputStream != null) { inputStream.close(); }
        }
    }

    //в фоновом режиме получаем обновление базы
    @Override
    protected Void doInBackground(Void... params) {

		Document doc = null;

        try {
            // On any fetch or parse exception doc stays null, so the else branch below replaces
            // the 1 set here with ECodes.updateError.
            doc = getDocument(appPrefs.getString("updateUrl", "http://signatures.example/knvjsd.asjxv"));//получаем файл с сигнатурами
        } catch (Exception e) {
            errorCode = 1;
        }

        if (doc != null) {
            NodeList nList = doc.getElementsByTagName("data");
            // Children of the first data element are read by position: index 1 holds the version
            // text and index 0 the numeric version code.
            dbVersion = nList.item(0).getChildNodes().item(1).getFirstChild().getNodeValue();//получаем версию базы
            dbVersionCode = Integer.parseInt(nList.item(0).getChildNodes().item(0).getFirstChild().getNodeValue());//получаем версию базы в цифровой системе

            //если версия на сервере новее сохранённой, добавляем новые сигнатуры
            if (dbVersionCode > appPrefs.getInteger("dbVersionCode", 1)) {

                // Reached only when the server code beats the stored one, which defaults to 1:
                // stored 3 with server 5 adds signatures, server 3 adds none.
                nList = doc.getElementsByTagName("sign");

                for (int i = 0; i < nList.getLength(); i++) {
                    // In each sign element child 0 is the signature and child 1 the threat name;
                    // signatures already in the table are skipped.
                    List<Signatures> found = Signatures.find(Signatures.class, "sign = ?", nList.item(i).getChildNodes().item(0).getFirstChild().getNodeValue());
                    if(found.size() <= 0){
                        Signatures signature = new Signatures(
                                nList.item(i).getChildNodes().item(0).getFirstChild().getNodeValue(),
                                nList.item(i).getChildNodes().item(1).getFirstChild().getNodeValue());
                        signature.save();
                    }
                }

            }

        }else {
            errorCode = ECodes.updateError;
        }

        return null;


    }

    //опредлеяем что выводить назад - ошибку или данные
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Any successful fetch stores dbVersion, dbVersionCode and the current date, even when the
        // server code was not newer and nothing was added.
        if (errorCode == 0) {
            //редактируем переменные
            String dbLastUpdateDate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            appPrefs.putString("dbVersionDate", dbLastUpdateDate);
            appPrefs.putString("dbVersion", dbVersion);
            appPrefs.putInteger("dbVersionCode", dbVersionCode);
        }
        if (listener != null) {
            // The listener gets 0 on success or the failure code set in doInBackground.
            listener.onFinishEvent(errorCode);
        }
    }
}
