/*
 * Builds and tracks the game's Android notifications. CreateNotification records each message in a
 * static table keyed by group name, then builds a notification whose id, request codes and channel
 * come from NotificationGroups, so successive messages of one group stack into a single
 * inbox-style notification. The class is also a broadcast receiver: dismissing a notification
 * sends its delete intent back here, and onReceive drops that group's entries so the next message
 * starts a fresh stack. clear cancels every recorded notification and empties the table, and
 * CreateNotificationChannels registers one channel per group on Android O and later.
 */
package games.onebutton.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import games.onebutton.golfbattle.GolfBattleActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class MCNotificationFactory extends BroadcastReceiver
{
	private static final String DELETE_NOTIFICATION_ACTION = "velsavio.intent.action.DELETE_NOTIFICATION";

	/**
	 * Maps each group name to the messages posted in it, oldest first; it is shared by all callers
	 * and lasts only as long as the process.
	 */
	static Hashtable<String, ArrayList<NotificationEntry>> mNotificationTable = new Hashtable<>();

	public static void clear(Context context)
	{
		if (context != null)
		{
			// Cancelling must happen before the table is emptied, because the ids to cancel are
			// read from it. With a null context the table is still emptied but nothing is
			// cancelled.
			DeleteNotificationsInTable(context);
		}

		mNotificationTable.clear();
	}

	private static void DeleteNotificationsInTable(Context context)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Integer> ids = new ArrayList<>();

		// cancel each distinct notification id once
		for (String group : mNotificationTable.keySet())
		{
			for (NotificationEntry entry : mNotificationTable.get(group))
			{
				if (entry != null)
				{
					// All entries of one group carry that group's id, and unknown group names
					// resolve to the same id as reminders, so the list stops any id being
					// cancelled more than once.
					int id = entry.getGroupId();

					if (!ids.contains(id))
					{
						ids.add(id);

						if (notificationManager != null)
						{
							notificationManager.cancel(id);
						}
					}
				}
			}
		}
	}

	public static Notification CreateNotification(Context context, String groupName, String title, String body, String[] keys, String[] values)
	{
		int groupId = NotificationGroups.GetId(groupName);
		// Recording first means the inbox built next already contains this message, so the group's
		// list is never empty when UpdateExistingGroup reads it on this path.
		AddNotification(groupName, groupId, title, body);

		NotificationCompat.Builder builder = CreateNotificationBuilder(context, groupName, title, body);
		builder.setContentIntent(CreateContentIntent(context, groupId, keys, values));

		// Dismissing the notification broadcasts back to this class with the group name, so that
		// group's entries are dropped. The group id is the request code here too, so one group's
		// delete intent does not take another group's name.
		builder.setDeleteIntent(CreateDeleteIntent(context, groupId, MCNotificationFactory.class, DELETE_NOTIFICATION_ACTION, new String[]{"group"}, new String[]{groupName}));

		return builder.build();
	}

	public static NotificationCompat.Builder CreateNotificationBuilder(Context context, String groupName, String title, String body)
	{
		// Icons are looked up by resource name at run time; getIdentifier returns 0 when no
		// drawable of that name exists.
		int resNotificationIcon = context.getResources().getIdentifier("notifications_icon", "drawable", context.getPackageName());
		int gameIconId = context.getResources().getIdentifier("game_icon", "drawable", context.getPackageName());
		Bitmap gameIcon  = BitmapFactory.decodeResource(context.getResources(), gameIconId);

		String channelId = NotificationGroups.GetChannelId(groupName);

		// setChannelId replaces the builder's channel argument, so an unknown group name ends up
		// on the reminders channel.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, groupName)
			.setChannelId(channelId)
			.setSmallIcon(resNotificationIcon)
			.setLargeIcon(gameIcon)
			// below code is for grouping notifications by Stack
			.setGroup(channelId)
			.setAutoCancel(true)
			.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE)
			.setContentTitle(title)
			.setContentText(body);

		UpdateExistingGroup(builder, groupName, title);

		return builder;
	}

	private static void UpdateExistingGroup(NotificationCompat.Builder builder, String groupName, String title)
	{
		// Example: the third message in friends_updates yields three inbox lines, newest first,
		// under this message's title, with a count of 3.
		ArrayList<NotificationEntry> entries = getNotificationsOfGroup(groupName);
		if (!entries.isEmpty())
		{
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			// add most recent notifications at top
			for (int i = entries.size() - 1; i >= 0; --i)
			{
				inboxStyle.addLine(entries.get(i).getMessage());
			}

			inboxStyle.setBigContentTitle(title);

			// add stack notifications in the style
			builder.setStyle(inboxStyle);

			// add number in corner showing #notifications in group
			builder.setNumber(entries.size());
		}
	}

	public static PendingIntent CreateContentIntent(Context context, int groupId, String[] keys, String[] values)
	{
		Intent activityIntent = new Intent(context, GolfBattleActivity.class);

		int arraySize = Math.max(keys.length, values.length);

		for (int i = 0; i < arraySize; ++i)
		{
			activityIntent.putExtra(keys[i], values[i]);
		}

		// The group id is the request code and FLAG_UPDATE_CURRENT refreshes the extras, so a
		// group's tap intent always carries the latest message's extras.
		PendingIntent intent = PendingIntent.getActivity(context, groupId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return intent;
	}

	public static PendingIntent CreateDeleteIntent(Context context, int groupId, Class<?> cls, String action, String[] keys, String[] values)
	{
		Intent deleteIntent = new Intent(context, cls);

		if ((action != null) && (!action.equals("")))
		{
			deleteIntent.setAction(DELETE_NOTIFICATION_ACTION);
		}

		if ((keys != null) && (values != null))
		{
			int arraySize = Math.max(keys.length, values.length);

			for (int i = 0; i < arraySize; ++i)
			{
				deleteIntent.putExtra(keys[i], values[i]);
			}
		}

		// The broadcast goes to the receiver class passed as cls; CreateNotification passes this
		// class, so onReceive handles the dismissal.
		PendingIntent intent = PendingIntent.getBroadcast(context, groupId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return intent;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void CreateNotificationChannels(Context context)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		for (String groupName : NotificationGroups.GetGroupNames())
		{
			CreateNotificationChannel(notificationManager, groupName);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private static void CreateNotificationChannel(NotificationManager manager, String groupName)
	{
		String name = NotificationGroups.GetChannelName(groupName);
		int importance = NotificationGroups.GetNotificationImportance(groupName);

		// The channel id is the group name itself, matching what GetChannelId returns for known
		// groups, so the notifications built above land on these channels.
		NotificationChannel notificationChannel = new NotificationChannel(groupName, name, importance);

		notificationChannel.enableLights(true);
		notificationChannel.enableVibration(true);
		// Android reads this as alternating wait and vibrate durations in milliseconds, starting
		// with a 100 ms wait.
		notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400 });

		manager.createNotificationChannel(notificationChannel);
	}

	private static void AddNotification(String groupName, int groupId, String title, String message)
	{
		ArrayList<NotificationEntry> entryList;

		// The first message of a group creates its list; later messages append to the existing
		// list, which put stores back under the same key.
		if (!mNotificationTable.containsKey(groupName))
		{
			entryList = new ArrayList<>();
		}
		else
		{
			entryList = mNotificationTable.get(groupName);
		}

		NotificationEntry entry = new NotificationEntry(groupId, title, message);
		entryList.add(entry);

		mNotificationTable.put(groupName, entryList);
	}

	private static ArrayList<NotificationEntry> getNotificationsOfGroup(String groupName)
	{
		if (!mNotificationTable.containsKey(groupName))
		{
			return new ArrayList<>();
		}

		return mNotificationTable.get(groupName);
	}

	private static void removeGroup(String groupName)
	{
		if (!mNotificationTable.containsKey(groupName))
		{
			return;
		}

		mNotificationTable.remove(groupName);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Broadcasts with no action, or with any action other than the delete action, are ignored.
		if (intent.getAction() == null)
		{
			return;
		}

		if (intent.getAction().equals(DELETE_NOTIFICATION_ACTION))
		{
			String groupName = intent.getStringExtra("group");

			if ((groupName != null) && (!groupName.isEmpty()))
			{
				// Only the table entry is dropped here, since the notification itself has already
				// been dismissed when this broadcast arrives.
				removeGroup(groupName);
			}
		}
	}
}
