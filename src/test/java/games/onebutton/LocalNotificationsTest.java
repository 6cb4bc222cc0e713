/*
 * Exercises local notifications end to end under Robolectric. LNBindings schedules alarms and
 * stores entries. Firing an alarm's PendingIntent shows the entry in its group's stacked
 * notification, and a boot broadcast reschedules what is stored. Setup starts the activity so
 * LNBindings has its context and the channels exist, then clears the factory's stacks so counts
 * start from zero. The store is read afresh from the context each time, so checks see what was
 * saved.
 */
package games.onebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import games.onebutton.golfbattle.GolfBattleActivity;
import games.onebutton.notifications.MCNotificationFactory;
import games.onebutton.notifications.NotificationGroups;
import games.onebutton.notifications.ScheduledNotification;
import games.onebutton.notifications.ScheduledNotifications;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest
{
	private Application context;
	private ShadowAlarmManager alarms;
	private NotificationManager notificationManager;

	@Before
	public void startGame()
	{
		Robolectric.setupActivity(GolfBattleActivity.class);
		// Emptying the factory's stacked messages makes a stack's number count only this test's
		// messages.
		MCNotificationFactory.clear(null);
		context = RuntimeEnvironment.getApplication();
		alarms = shadowOf(context.getSystemService(AlarmManager.class));
		notificationManager = context.getSystemService(NotificationManager.class);
	}

	private List<ScheduledNotification> stored()
	{
		return new ScheduledNotifications(context).GetAll();
	}

	/** Fires each scheduled alarm as AlarmManager would: once, through its own PendingIntent. */
	private void fireAlarms() throws Exception
	{
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			// Each alarm is cancelled before its intent is sent, so a later call sends only alarms
			// set since then.
			context.getSystemService(AlarmManager.class).cancel(alarm.operation);
			alarm.operation.send();
		}
		ShadowLooper.idleMainLooper();
	}

	private Notification shown(String group)
	{
		// Each group is posted under its own numeric id from GetId, so one notification stands for
		// the whole group.
		return shadowOf(notificationManager).getNotification(NotificationGroups.GetId(group));
	}

	@Test
	public void schedulingSetsAnExactAlarmAndStoresTheEntry()
	{
		long before = System.currentTimeMillis();
		LNBindings.scheduleLocalNotification("gifts_rewards", "daily", "Gift", "Your gift is ready", 3600);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// A delay of 3600 seconds expects a trigger near before + 3,600,000 ms, with a 2 s
		// allowance for the time spent scheduling.
		assertTrue(Math.abs(alarm.triggerAtTime - (before + 3600 * 1000L)) < 2000);
		ScheduledNotification entry = stored().get(0);
		// The first stored entry gets request id 1.
		assertEquals(Arrays.asList("gifts_rewards", "daily", "Gift", "Your gift is ready", 1), Arrays.asList(entry.getGroupName(), entry.getMessageId(), entry.getTitle(), entry.getMessage(), entry.getRequestId()));
	}

	@Test
	public void cancellingAllClearsAlarmsStoreAndShownNotifications() throws Exception
	{
		LNBindings.scheduleLocalNotification("reminders", "a", "Title", "Now", 0);
		// Entry a is fired and shown while b and c stay scheduled, so cancelling all must clear a
		// shown notification as well as pending alarms and stored entries.
		fireAlarms();
		LNBindings.scheduleLocalNotification("reminders", "b", "Title", "Later", 600);
		LNBindings.scheduleLocalNotification("special_offers", "c", "Title", "Later", 900);

		LNBindings.cancelAllLocalNotifications();

		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(stored().isEmpty());
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
	}

	@Test
	public void aDueAlarmShowsItsGroupsStackAndLeavesTheStore() throws Exception
	{
		LNBindings.scheduleLocalNotification("friends_updates", "m1", "Friends", "First", 0);
		fireAlarms();
		LNBindings.scheduleLocalNotification("friends_updates", "m2", "Friends", "Second", 0);
		fireAlarms();

		Notification notification = shown(NotificationGroups.FRIENDS_UPDATES);
		assertEquals(NotificationGroups.FRIENDS_UPDATES, notification.getChannelId());
		// Two fires in one group give one notification with number 2. Its inbox lines list the
		// newest message first, and tapping it opens GolfBattleActivity with the latest message
		// id, m2.
		assertEquals(2, notification.number);
		assertEquals("[Second, First]", Arrays.toString(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GolfBattleActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("m2", tap.getStringExtra("notification_msg_id"));
		assertTrue(stored().isEmpty());
	}

	@Test
	public void afterRebootFutureEntriesGetAlarmsAndExpiredOnesAreDropped()
	{
		ScheduledNotifications notifications = new ScheduledNotifications(context);
		long now = System.currentTimeMillis();
		notifications.AddNotification("reminders", "ahead", "T", "M", new Date(now + 60000), null, "ahead-id", 1);
		notifications.AddNotification("reminders", "expired", "T", "M", new Date(now - 60000), null, "expired-id", 2);
		notifications.SaveData();

		// The boot broadcast gives an alarm to the entry one minute ahead and drops the entry one
		// minute past from the store.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();

		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("ahead", stored().get(0).getMessageId());
		assertEquals(1, stored().size());
	}

	@Test
	public void dismissingAStackStartsANewOneForThatGroup() throws Exception
	{
		LNBindings.scheduleLocalNotification("gifts_rewards", "g1", "Gifts", "First", 0);
		LNBindings.scheduleLocalNotification("reminders", "r1", "Reminders", "Play", 0);
		fireAlarms();

		// Sending the gifts stack's delete intent resets only that group: the next gift starts a
		// stack of 1 while reminders grows to 2.
		shown(NotificationGroups.GIFTS_REWARDS).deleteIntent.send();
		ShadowLooper.idleMainLooper();
		LNBindings.scheduleLocalNotification("gifts_rewards", "g2", "Gifts", "Second", 0);
		LNBindings.scheduleLocalNotification("reminders", "r2", "Reminders", "Again", 0);
		fireAlarms();

		assertEquals(1, shown(NotificationGroups.GIFTS_REWARDS).number);
		assertEquals(2, shown(NotificationGroups.REMINDERS).number);
	}
}
