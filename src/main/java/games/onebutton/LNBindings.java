/*
 * Schedules local notifications as exact wake-up alarms aimed at AlarmReceiver, and records each
 * one in ScheduledNotifications so it can be re-armed after a reboot or cancelled later. onCreate
 * must run first, because every method uses the stored context.
 */
package games.onebutton;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import games.onebutton.notifications.MCNotificationFactory;
import games.onebutton.notifications.NotificationGroups;
import games.onebutton.notifications.ScheduledNotification;
import games.onebutton.notifications.ScheduledNotifications;

import java.util.Calendar;
import java.util.UUID;

public final class LNBindings
{
	private static Context mContext;	
	
	public static void onCreate(Context ctx)
	{
		mContext = ctx;		
	}
	
	/**
	 * channelId is mapped to a group through NotificationGroups. The fire time is now plus
	 * delaySecs; for example, 3600 schedules the alarm one hour ahead.
	 */
	public static void scheduleLocalNotification(String channelId, String msgId, String title, String message, int delaySecs)
	{
		String group = NotificationGroups.GetChannelId(channelId);
		
		ScheduledNotifications notifications = new ScheduledNotifications(mContext);
		
		AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) return;

		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.putExtra("notification_group", group);
		intent.putExtra("notification_msg_id", msgId);
		intent.putExtra("notification_title", title);
		intent.putExtra("notification_text", message);	
		
		// Random id for the stored entry; AlarmReceiver removes the entry by this id when the
		// alarm fires.
		String uuid = UUID.randomUUID().toString(); 
		
		intent.putExtra("notification_unique_id", uuid);
		
		// Used as both the PendingIntent request code and the intent action, so each scheduled
		// alarm keeps its own PendingIntent instead of replacing another.
		int requestId = notifications.GetRequestId(); 

		intent.setAction(requestId + "");
		intent.putExtra("notification_request_id", requestId);
		PendingIntent pintent = PendingIntent.getBroadcast(mContext, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		calendar.add(Calendar.SECOND, delaySecs);
		
		long millis = calendar.getTimeInMillis();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pintent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pintent);
		}
		
		// Recorded only after the alarm is set; the early return for a missing AlarmManager skips
		// both.
		notifications.AddNotification(group, msgId, title, message, calendar.getTime(), pintent, uuid, requestId);	
		notifications.SaveData();
	}
	
	public static void cancelAllLocalNotifications()
	{
		AlarmManager alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) return;
		
		ScheduledNotifications notifications = new ScheduledNotifications(mContext);
		
		for (ScheduledNotification notification : notifications.GetAll())
		{	
			PendingIntent pintent = null;	
			
			int requestId = notification.getRequestId();
			// Intent matching ignores extras, so this rebuilt intent, with the same component,
			// action and request code, finds the original PendingIntent for cancel.
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			intent.setAction(requestId + "");
			intent.putExtra("notification_request_id", requestId);
			pintent = PendingIntent.getBroadcast(mContext, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			if (pintent != null) 
			{
				alarmManager.cancel(pintent);
			}
		}		
		
		// The store is emptied and saved even for entries that had no live alarm, and then
		// MCNotificationFactory.clear is called with the same context.
		notifications.Clear();
		notifications.SaveData();
		MCNotificationFactory.clear(mContext);		
	}
}
