/*
 * Copies signature strings and their threat names from two string-array resources into the
 * Signatures table on a background thread, then tells the OnSimpleEventListener it finished with
 * code 0. The listener is given in the constructor, so onStartEvent always reaches it.
 */
package com.belvitia.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.belvitia.R;
import com.belvitia.classes.OnSimpleEventListener;
import com.belvitia.database.Signatures;

import java.util.Arrays;
import java.util.List;

//Класс задачи, которая запускается 1 раз для копирования сигнатур из массивов в бд
public class FirstInstallTask extends AsyncTask<Void, Object, Void> {

	private OnSimpleEventListener listener;//интерфейс активити/фрагмента, она должен обрабатывать эти изменения

	private List<String> signs;
	private List<String> threatNames;


	public FirstInstallTask(Context ctx, OnSimpleEventListener listener) {
		super();

		this.listener = listener;

		// The two arrays are paired by index, so strings2 needs an entry for every index of
		// strings1 or threatNames.get(j) throws.
		signs = Arrays.asList(ctx.getResources().getStringArray(R.array.strings1));
		threatNames = Arrays.asList(ctx.getResources().getStringArray(R.array.strings2));

	}

	@Override
	protected Void doInBackground(Void... params) {

		int j = 0;
		for(String sign: signs){

			String dataThreatName = threatNames.get(j);

			List<Signatures> found = Signatures.find(Signatures.class, "sign = ?", sign);
			// A sign already in the table is skipped, so running the task again adds no
			// duplicates.
			if(found.size() <= 0){
				Signatures signature = new Signatures(sign, dataThreatName);
				signature.save();
			}

			j++;

		}

		return null;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onStartEvent();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onFinishEvent(0);
		}
	}
}
