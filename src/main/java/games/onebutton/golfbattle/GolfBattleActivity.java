package games.onebutton.golfbattle;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import games.onebutton.GameActivity;
import games.onebutton.LNBindings;
import games.onebutton.notifications.MCNotificationFactory;

/**
 * The game's activity, started by the launcher and by a tapped notification.
 */
public class GolfBattleActivity extends GameActivity
{
	/**
	 * True while the activity is resumed; push messages are shown only while it is false.
	 */
	public static boolean isAppForeground = false;

	/**
	 * What a push message set for the game to read.
	 */
	public static RemoteNotificationData RemoteNotificationData = new RemoteNotificationData();

	/**
	 * The group and message id of the notification that opened the game.
	 */
	public static LaunchingNotificationData LaunchingNotificationData = new LaunchingNotificationData();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LNBindings.onCreate(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			MCNotificationFactory.CreateNotificationChannels(this);
		}

		ReadLaunchingNotification(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);

		ReadLaunchingNotification(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isAppForeground = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isAppForeground = false;
	}

	/**
	 * A tapped notification's intent carries its group and message id.
	 */
	private void ReadLaunchingNotification(Intent intent)
	{
		String group = intent.getStringExtra("notification_group");

		if (group == null)
		{
			return;
		}

		LaunchingNotificationData.Update(group, intent.getStringExtra("notification_msg_id"));

		if (RemoteNotificationData.DataIsAvailable)
		{
			RemoteNotificationData.HasOpenedApp = true;
		}
	}
}
