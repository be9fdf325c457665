/*
 * Decides on each start whether to post a recall notification or to re-arm an alarm that runs the
 * check again. onStart refreshes remote settings through AppCenterConfig and reads runcount and
 * lastruntime from appcenter_prefs. It compares the time since the last run with an interval of
 * seven or eight days, or one day when runcount is 1. When the check is due, it posts a
 * notification linking to a configurable url, unless the launched flag is set, the app center
 * package is installed or the open mode is off. Otherwise it sets an ELAPSED_REALTIME alarm to
 * AlarmReceiver for the remaining time.
 */
package info.miraren;

import com.online.config.AppCenterConfig;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.agames.ns.dale.R;

public class GameService extends Service {
	/**
	 * Loaded lazily on the first start and kept for later starts of the same service instance.
	 */
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor;
	private String recallText;
	private String recallOpenMode="off";
	private int runCount = 0;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		AppCenterConfig.updateConfig(this);
		AppCenterConfig.flush(this);
		try {
			
			recallText = AppCenterConfig.getConfigParam(this, "userRecallNotification");
			recallOpenMode = AppCenterConfig.getConfigParam(this, "openRecallNotification_param1");
			AppCenterConfig.flush(this);
		
		} catch (Exception e) {
		}
		
		if (prefs == null) {
			prefs = this.getSharedPreferences("appcenter_prefs", Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
		}
		

		
		runCount = prefs.getInt("runcount",0);
		
		// Math.random()*1000 gives 0 to 999; that value modulo 2, plus 7, yields 7 or 8 days.
		long intervalDays = (int)(Math.random()*1000)%2+7;
		
		if (runCount==1){
			 intervalDays = 1;
		}


		final long interval = intervalDays * AlarmManager.INTERVAL_DAY;
		
		
		// A missing lastruntime reads as now, so the first check is not due and is scheduled a
		// full interval ahead.
		long lastRunTime = prefs.getLong("lastruntime",System.currentTimeMillis());
		long timerNow = System.currentTimeMillis();
		if ((timerNow - lastRunTime) >= interval) {
			
			String appName = this.getApplicationInfo().loadLabel(getPackageManager()).toString();
			
			AppCenterConfig.logEvent(this, "sendRecallNotification");
			
			recallText="";
			recallOpenMode="";
			String open_url = "http://funharbor.example/funharbor/index.html";
			try {
		
				recallText = AppCenterConfig.getConfigParam(this, "userRecallNotification");
				recallOpenMode = AppCenterConfig.getConfigParam(this, "openRecallNotification_param1");
				open_url = AppCenterConfig.getConfigParam(this, "notification_url");
				AppCenterConfig.flush(this);
			} catch (Exception e) {
			}
			
			if (open_url == null || open_url.length() == 0) {
				open_url = "http://funharbor.example/funharbor/index.html";
			}
			
			
			// When the launched flag is already true, nothing is posted and no alarm is set.
			if (prefs.getBoolean("HappyBayLaunchedAlready", false) == false) {
				//see if appcenter is installed
				boolean appCenterInstalled = false;
				try {
					PackageInfo info=getPackageManager().getPackageInfo("info.selnorex.appcenter", 0);
					if (info != null) {
						appCenterInstalled = true;
					}
				} catch (Exception ex) {
				}
				
				if (appCenterInstalled) {
					return;
				}
					
				if ("off".equals(recallOpenMode)) {
					// With the open mode off, the check is retried one day from now instead of
					// notifying.
					long delay = AlarmManager.INTERVAL_DAY + SystemClock.elapsedRealtime();
					Intent i = new Intent(this, AlarmReceiver.class);
					i.setAction("info.selnorex.runbackupservice");			
					PendingIntent sender = PendingIntent.getBroadcast(this,0, i, 0);
					AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					// The same intent and request code give the same PendingIntent, so cancel
					// drops any earlier alarm for it before the new one is armed.
					am.cancel(sender);
					am.set(AlarmManager.ELAPSED_REALTIME, delay, sender);
					return;
				}

				

				// A null, empty or "default" text falls back to the built-in line.
				if ((recallText == null) || (recallText.length() == 0) || (recallText.equals("default"))) {
					recallText = "Fun Harbor - Play awesome free games. ";
				}
				

				
				RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.suggest_notification);
				contentView.setImageViewResource(R.id.suggest_notification_icon, R.drawable.ic_notification);
				contentView.setTextViewText(R.id.suggest_notification_text, recallText);
		
				try {
			
					Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
					notificationIntent.setData(Uri.parse(open_url));
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);		
					// Because the id is fixed, a later recall replaces a notification still on
					// screen instead of adding another.
					final int NOTIFY_STATUS_ID = 10010;
					Notification notification = new Notification(R.drawable.ic_notification,"FunHarbor: Play awesome free games",System.currentTimeMillis());
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
					notification.contentView = contentView;
					notification.contentIntent = contentIntent;
			
					NotificationManager nm = (NotificationManager) GameService.this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
					notification.defaults |= Notification.DEFAULT_SOUND;
					nm.notify(NOTIFY_STATUS_ID, notification);
				} catch (Exception ex) {
				}
			
			}
			
		}else {
			// set the next recall checking time
			long delay = interval + lastRunTime - timerNow + SystemClock.elapsedRealtime();
			// For a lastRunTime three days ago and a 7-day interval, the delay above lands four
			// days after the current elapsed time. ELAPSED_REALTIME alarms do not wake a sleeping
			// device.
			Intent i = new Intent(this, AlarmReceiver.class);
			i.setAction("info.selnorex.runbackupservice");			
			PendingIntent sender = PendingIntent.getBroadcast(this,0, i, 0);
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			am.set(AlarmManager.ELAPSED_REALTIME, delay, sender);
		}
		
	}


	//end of class
}
