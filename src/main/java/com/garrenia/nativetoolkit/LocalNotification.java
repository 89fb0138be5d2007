/*
 * Posts local notifications through AlarmManager. The schedule and clear methods work from the
 * activity and keep the set of pending ids in SharedPreferences. The alarm's broadcast carries
 * every detail as extras, so onReceive needs no stored state beyond removing its own id from that
 * set. The alarm, the notification and the tap intent all use the same int id, and that id is how
 * a notification is replaced or cancelled.
 */
package com.garrenia.nativetoolkit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dradelin.util.Debug;
import com.dradelin.util.Util;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications. scheduleLocalNotification sets an alarm whose broadcast comes back to this
 * receiver (declared in the manifest), which posts the notification; tapping it starts
 * MainActivity with "fromNotification" true. The ids of the alarms not fired yet are kept in
 * SharedPreferences so that clearAllLocalNotifications can cancel them.
 */
public class LocalNotification extends BroadcastReceiver {

	/**
	 * SharedPreferences file and key for the ids, as strings, of alarms that are set but have not
	 * fired.
	 */
	private static final String PREFS = "LocalNotification";
	private static final String IDS = "ids";
	/**
	 * Channel ids for notifications with and without sound.
	 */
	private static final String CHANNEL = "local_notification";
	private static final String CHANNEL_SILENT = "local_notification_silent";

	/**
	 * The system builds the receiver through this constructor when an alarm fires.
	 */
	public LocalNotification(){
	}

	public void scheduleLocalNotification(Activity activity, int id, String name, String title, int timeSeconds,
			String icon, boolean sound, String ticker, String message){
		Intent intent = new Intent(activity, LocalNotification.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("title", title);
		intent.putExtra("icon", icon);
		intent.putExtra("sound", sound);
		intent.putExtra("ticker", ticker);
		intent.putExtra("message", message);
		// Same id, same PendingIntent: scheduling an id again replaces its alarm.
		PendingIntent pending = PendingIntent.getBroadcast(activity, id, intent, flags());
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at a wall-clock time, and from Android 4.4 set may deliver
		// it late. The long multiply prevents overflow: 3 days is 259200 s, or 259200000 ms.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeSeconds * 1000L, pending);
		// Read, change and write back the id set; apply saves it in the background.
		Set<String> ids = scheduledIds(activity);
		ids.add(String.valueOf(id));
		saveIds(activity, ids);
	}

	public void clearLocalNotification(Activity activity, int id){
		// Cancels the alarm, then forgets the id, then removes any notification already shown
		// under that id.
		cancelAlarm(activity, id);
		Set<String> ids = scheduledIds(activity);
		ids.remove(String.valueOf(id));
		saveIds(activity, ids);
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public void clearAllLocalNotifications(Activity activity){
		// Only ids recorded in the set can be cancelled here.
		for(String id : scheduledIds(activity)){
			// Ids were stored with String.valueOf, so parseInt reads them back.
			cancelAlarm(activity, Integer.parseInt(id));
		}
		// Empties the set; cancelAll also removes every notification this app has already shown.
		saveIds(activity, new HashSet<String>());
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	/** The alarm fired: post the notification. */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every value comes from the extras set at scheduling; a missing sound extra counts as
		// true.
		int id = intent.getIntExtra("id", 0);
		String name = intent.getStringExtra("name");
		boolean sound = intent.getBooleanExtra("sound", true);
		Debug.Log("Local notification fired: " + name + " #" + id);
		// The fired alarm is no longer pending, so its id leaves the set.
		Set<String> ids = scheduledIds(context);
		ids.remove(String.valueOf(id));
		saveIds(context, ids);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// A channel's sound is fixed once it exists, so sound and silence have a channel each;
			// the channel shows under the notification's name.
			String channelId = sound ? CHANNEL : CHANNEL_SILENT;
			NotificationChannel channel = new NotificationChannel(channelId,
					TextUtils.isEmpty(name) ? channelId : name, NotificationManager.IMPORTANCE_DEFAULT);
			// The sound is removed before the channel is created; after that the channel stays
			// silent.
			if(!sound) channel.setSound(null, null);
			// Creating an existing channel again only refreshes its name and keeps its sound.
			manager.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		}else{
			builder = new Notification.Builder(context);
			// Before channels existed, sound is set on each notification.
			if(sound) builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		String icon = intent.getStringExtra("icon");
		// An icon name that is empty or not a drawable falls back to the drawable named icon.
		int iconId = TextUtils.isEmpty(icon) ? 0 : Util.getId(context, "drawable", icon);
		if(iconId == 0){
			iconId = Util.getId(context, "drawable", "icon");
		}
		Intent open = new Intent(context, MainActivity.class);
		open.putExtra("fromNotification", true);
		// NEW_TASK is required to start an activity from a receiver's context.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The tap intent uses the same id, so each notification keeps its own PendingIntent and
		// extras.
		builder.setSmallIcon(iconId)
			.setContentTitle(intent.getStringExtra("title"))
			.setContentText(intent.getStringExtra("message"))
			.setTicker(intent.getStringExtra("ticker"))
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, id, open, flags()));
		// A later notification posted with the same id replaces this one, and
		// clearLocalNotification can cancel it.
		manager.notify(id, builder.build());
	}

	private static void cancelAlarm(Context context, int id){
		// Intents equal in action, component and request code find the scheduled PendingIntent.
		PendingIntent pending = PendingIntent.getBroadcast(context, id, new Intent(context, LocalNotification.class), flags());
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
		// Also cancels the PendingIntent itself, so nothing can send it later.
		pending.cancel();
	}

	private static int flags(){
		// UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id.
		// IMMUTABLE, available from Android 6, stops others from changing them and is required
		// from Android 12.
		return PendingIntent.FLAG_UPDATE_CURRENT
				| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
	}

	private static Set<String> scheduledIds(Context context){
		// a copy: the set SharedPreferences returns must not be changed
		return new HashSet<String>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getStringSet(IDS, new HashSet<String>()));
	}

	private static void saveIds(Context context, Set<String> ids){
		// apply writes asynchronously, but a read right after still sees the new set in memory.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(IDS, ids).apply();
	}
}
