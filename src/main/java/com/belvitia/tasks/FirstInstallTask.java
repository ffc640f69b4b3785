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

	private List<String> strings1;
	private List<String> strings2;


	public FirstInstallTask(Context ctx, OnSimpleEventListener listener) {
		super();

		this.listener = listener;

		strings1 = Arrays.asList(ctx.getResources().getStringArray(R.array.strings1));
		strings2 = Arrays.asList(ctx.getResources().getStringArray(R.array.strings2));

	}

	@Override
	protected Void doInBackground(Void... params) {

		int j = 0;
		for(String str: strings1){

			String dataThreatName = strings2.get(j);

			List<Signatures> notes = Signatures.find(Signatures.class, "sign = ?", str);
			if(notes.size() <= 0){
				Signatures n = new Signatures(str, dataThreatName);
				n.save();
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
