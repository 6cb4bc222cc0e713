/*
 * Receives two kinds of broadcast: boot-completed, and the alarms that LNBindings schedules for
 * local notifications. After boot it reloads the stored ScheduledNotifications, re-arms alarms
 * whose time is still ahead with the same extras and request ids, and drops past entries before
 * saving. When an alarm fires, it removes that entry from the store by its unique id, saves, and
 * posts a notification built by MCNotificationFactory.
 */
package games.onebutton;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import games.onebutton.notifications.MCNotificationFactory;
import games.onebutton.notifications.NotificationGroups;
import games.onebutton.notifications.ScheduledNotification;
import games.onebutton.notifications.ScheduledNotifications;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null) return;
		
		String action = intent.getAction();
		
		// Alarm intents carry the request id as their action, so a null action or any action other
		// than boot-completed is treated as a fired notification.
		if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			TriggerLostNotifications(context);
		} else {
			TriggerNotification(context, intent);	
		}		
	}

	private void TriggerLostNotifications(Context context) {
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) return;
		
		ScheduledNotifications notifications = new ScheduledNotifications(context);
		ArrayList<ScheduledNotification> notificationsArray = notifications.GetAll();
		ArrayList<String> expiredIds = new ArrayList<String>();
		
		for (ScheduledNotification notification : notificationsArray) {				
			
			long ms = notification.getDate().getTime();
			
			String id = notification.getNotificationId();
			
			// Only the sign matters after the cast. Integer division truncates toward zero, so a
			// date 500 ms in the past gives -500 / 1000 = 0 and is re-armed, not expired.
			long delaySecs = notification.getDate().getTime() - System.currentTimeMillis();
			delaySecs = (int)(delaySecs / 1000);
			if (delaySecs < 0) {				
				expiredIds.add(id);
				continue;
			}	
			
			// Extras use the same keys that scheduleLocalNotification writes and
			// TriggerNotification reads.
			Intent intent = new Intent(context, AlarmReceiver.class); 
			intent.putExtra("notification_group", notification.getGroupName());
			intent.putExtra("notification_msg_id", notification.getMessageId());
			intent.putExtra("notification_title", notification.getTitle());
			intent.putExtra("notification_text", notification.getMessage());
			intent.putExtra("notification_unique_id", id);
			
			int requestId = notification.getRequestId();
			intent.putExtra("notification_request_id", requestId);
			// Reusing the request id as both the action and the request code makes this
			// PendingIntent match the one originally scheduled, so FLAG_UPDATE_CURRENT and a later
			// cancel refer to the same alarm.
			intent.setAction(requestId + "");				
			PendingIntent sender = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);					
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, ms, sender);
			} else {
				alarmManager.set(AlarmManager.RTC_WAKEUP, ms, sender);
			}			
		}
		
		// Expired ids are collected during the loop and removed afterwards, followed by a single
		// save.
		for (String id : expiredIds) {
			notifications.Remove(id);
		}
		notifications.SaveData();
	}

	private void TriggerNotification(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		// Without extras or a group, nothing is posted and the store is left unchanged.
		if (extras == null) return;
		
		String group = extras.getString("notification_group");		
		String msgId = extras.getString("notification_msg_id");
		String title = extras.getString("notification_title");
		String text = extras.getString("notification_text");
		String uniqueId = extras.getString("notification_unique_id");
		
		if (group == null) return; 
		
		ScheduledNotifications notifications = new ScheduledNotifications(context);
		notifications.Remove(uniqueId);
		notifications.SaveData();
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = NotificationGroups.GetId(group);
		
		// Parallel arrays: each key pairs with the value at the same index and is handed to the
		// factory for the notification's callback data.
		String[] callbackKeys = {"notification_group", "notification_msg_id"};
		String[] callbackValues = {group, msgId};
		Notification notification = MCNotificationFactory.CreateNotification(context, group, title, text, callbackKeys, callbackValues);
		
		if (notificationManager != null) notificationManager.notify(id, notification);		
	}
}
