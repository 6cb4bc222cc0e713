/*
 * Starts GolfBattleActivity under Robolectric and checks what it sets up. That covers Unity's
 * current activity, the foreground flag, the notification channels, control of the Unity player,
 * and the data read from a notification tap. Activities are started from the package's launcher
 * intent, so the activity that runs is the one the manifest declares for the launcher.
 */
package games.onebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import games.onebutton.golfbattle.GolfBattleActivity;
import games.onebutton.notifications.NotificationGroups;
import games.onebutton.notifications.ScheduledNotifications;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GolfBattleActivityTest
{
	private static Intent launcherIntent()
	{
		Context context = RuntimeEnvironment.getApplication();
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
	}

	@Test
	public void startsFromTheLauncherWithItsUnityPlayerCurrent()
	{
		ActivityController<GolfBattleActivity> controller = Robolectric.buildActivity(GolfBattleActivity.class, launcherIntent()).setup();
		GolfBattleActivity activity = controller.get();

		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(activity.bootTime > 0);
		// setup runs through resume, which sets isAppForeground; pausing below clears it.
		assertTrue(GolfBattleActivity.isAppForeground);
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertNotNull(manager.getNotificationChannel(NotificationGroups.GIFTS_REWARDS));
		// onCreate leaves four channels, and the gifts and rewards channel is among them.
		assertEquals(4, manager.getNotificationChannels().size());

		// the game's LNBindings calls work with the context the activity gave it
		LNBindings.scheduleLocalNotification("reminders", "m1", "Title", "Text", 60);
		// Scheduling stores its entry because onCreate handed the activity to LNBindings before
		// this call.
		assertEquals(1, new ScheduledNotifications(activity).GetAll().size());

		controller.pause();
		assertFalse(GolfBattleActivity.isAppForeground);
	}

	@Test
	public void gameCodeControlsTheUnityPlayer()
	{
		ActivityController<GolfBattleActivity> controller = Robolectric.buildActivity(GolfBattleActivity.class, launcherIntent()).setup();
		// The UnityPlayer view is taken as the first child of the content view.
		UnityPlayer player = (UnityPlayer)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);

		controller.windowFocusChanged(true);
		assertTrue(GameActivity.UnityHasFocus());
		controller.windowFocusChanged(false);
		assertFalse(GameActivity.UnityHasFocus());

		GameActivity.UnityPause();
		assertTrue(player.isPaused());
		GameActivity.UnityResume();
		assertFalse(player.isPaused());
		GameActivity.UnityQuit();
		assertTrue(player.hasQuit());
	}

	@Test
	public void aTappedNotificationReachesTheGame()
	{
		// Remote data is set up before launch so DataIsAvailable is already true when the tap's
		// intent is read, and only that makes HasOpenedApp true.
		GolfBattleActivity.RemoteNotificationData.SetUpFriendOnline("u1", "player_came_online");
		Intent tapped = new Intent(RuntimeEnvironment.getApplication(), GolfBattleActivity.class);
		tapped.putExtra("notification_group", NotificationGroups.FRIENDS_UPDATES);
		tapped.putExtra("notification_msg_id", "player_came_online");
		ActivityController<GolfBattleActivity> controller = Robolectric.buildActivity(GolfBattleActivity.class, tapped).setup();

		assertEquals(NotificationGroups.FRIENDS_UPDATES, GolfBattleActivity.LaunchingNotificationData.getType());
		assertEquals("player_came_online", GolfBattleActivity.LaunchingNotificationData.getMessageId());
		assertTrue(GolfBattleActivity.RemoteNotificationData.HasOpenedApp);

		Intent second = new Intent(RuntimeEnvironment.getApplication(), GolfBattleActivity.class);
		second.putExtra("notification_group", NotificationGroups.REMINDERS);
		// onNewIntent reads the extras again; this intent carries no message id, and getMessageId
		// is expected to return "" rather than null.
		controller.newIntent(second);

		assertEquals(NotificationGroups.REMINDERS, GolfBattleActivity.LaunchingNotificationData.getType());
		assertEquals("", GolfBattleActivity.LaunchingNotificationData.getMessageId());
	}
}
