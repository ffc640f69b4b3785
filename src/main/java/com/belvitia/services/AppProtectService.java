package com.belvitia.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belvitia.database.AppL;
import com.belvitia.helpers.PinActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//класс проверки защищаемого приложения на предмет его запуска
public class AppProtectService extends Service {

	private static Timer alarmTimer;//таймер запуска проверки
	private ActivityManager am;//служба, с помощью которой мы можем получить запущенные приложения и процессы
	private static String previousPackageName = "";//переменная для хранения имени предыдущего приложения

	public static void stopAlarm() {
		if (alarmTimer != null) {
			alarmTimer.cancel();
		}
	}


	//метод для проверки работы сервиса
	public static boolean isRunning(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (AppProtectService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		startAlarm();

		return START_STICKY;
	}

	//если для приложения установлен пароль и предыдущее приложение на переднем плане не было ни нашим приложением, ни данным приложением, то возвращает true
	public boolean willBeLockedApplication(String packageName){

		return isLockableApplication(packageName) && !previousPackageName.equals(getPackageName()) && !previousPackageName.equals(packageName);
		
	}

	//если для приложения установлен пароль, то возвращает true
	public boolean isLockableApplication(String packageName){
		List<AppL> lockedApps = AppL.findWithQuery(AppL.class, "Select * from App_L where p = ?", packageName);

		if(lockedApps.size() > 0){
			return true;
		}else {
			return false;
		}

	}

	//запуск окна ввода паролей
	public void startPinEntry(String packageName){
				startActivity(new Intent(getApplicationContext(), PinActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("packageName", packageName));
	}

	//в данном случае используется простой таймер, запускающий проверку каждые 2 секунды
	public void startAlarm() {

		alarmTimer = new Timer();
		
		alarmTimer.scheduleAtFixedRate(new TimerTask() {
        	
            @Override
            public void run() {

            	String packageName = getForegroundPackageName();
				if(willBeLockedApplication(packageName)){
			  		//останавливаем работу приложения, и запускаем окно ввода пароля
					killPackageProcesses(packageName);
					startPinEntry(packageName);

				}

		  		previousPackageName = packageName;

            }
        }, 2000, 2000);
	}

	//закрываем приложение
	public void killPackageProcesses(String packageName) {
		int pid = 0;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (int i = 0; i < processes.size(); i++) {
			ActivityManager.RunningAppProcessInfo info = processes.get(i);
			if (info.processName.equalsIgnoreCase(packageName)) {
				pid = info.pid;
			}
		}

		if (pid != 0)
			android.os.Process.killProcess(pid);

	}
	
	//получаем название приложения, запущеннного на переднем плане
	@SuppressWarnings("deprecation")
	private String getForegroundPackageName() {
		final int sdk = android.os.Build.VERSION.SDK_INT;
		String packageName = "";
	    if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	        List<ActivityManager.RunningAppProcessInfo> pis = am.getRunningAppProcesses();
	        for (ActivityManager.RunningAppProcessInfo pi : pis) {
	            if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && pi.pkgList.length == 1) {
	                packageName = pi.pkgList[0];
					break;
	            }
	        }
	    }else{
			@SuppressWarnings("deprecation")
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			packageName = (tasks.get(0).topActivity).getPackageName();
		}

		return packageName;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAlarm();
	}

}
