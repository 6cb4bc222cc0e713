/*
 * Defines the four notification groups. Each name maps to a fixed small integer that serves as
 * both notification id and pending-intent request code, and also to a channel id, a display name
 * and an importance. Every lookup falls back to the reminders group for an unknown name: id 0,
 * channel reminders, name Reminders and default importance.
 */
package games.onebutton.notifications;

import android.app.NotificationManager;

import java.util.HashMap;
import java.util.LinkedList;

public final class NotificationGroups
{
	public static final String REMINDERS = "reminders";
	public static final String SPECIAL_OFFERS = "special_offers";
	public static final String FRIENDS_UPDATES = "friends_updates";
	public static final String GIFTS_REWARDS = "gifts_rewards";

	private static final HashMap<String, Integer> groups = new HashMap<>();

	static
	{
		groups.put(REMINDERS, 0);
		groups.put(SPECIAL_OFFERS, 1);
		groups.put(FRIENDS_UPDATES, 2);
		groups.put(GIFTS_REWARDS, 3);
	}

	public static LinkedList<String> GetGroupNames()
	{
		LinkedList<String> names = new LinkedList<>();

		// The order follows HashMap iteration, so callers should not rely on it.
		names.addAll(groups.keySet());

		return names;
	}

	public static int GetId(String groupName)
	{
		if (groups.containsKey(groupName))
		{
			return groups.get(groupName);
		}

		return 0;
	}

	public static String GetChannelId(String groupName)
	{
		if (groups.containsKey(groupName))
		{
			return groupName;
		}

		return REMINDERS;
	}

	public static String GetChannelName(String groupName)
	{
		switch (groupName)
		{
		case REMINDERS:
			return "Reminders";
		case SPECIAL_OFFERS:
			return "Special offers";
		case FRIENDS_UPDATES:
			return "Friends updates";
		case GIFTS_REWARDS:
			return "Gifts and Rewards";
		}

		return "Reminders";
	}

	public static int GetNotificationImportance(String groupName)
	{
		switch (groupName)
		{
		case REMINDERS:
			return NotificationManager.IMPORTANCE_DEFAULT;
		case SPECIAL_OFFERS:
			return NotificationManager.IMPORTANCE_HIGH;
		case FRIENDS_UPDATES:
			return NotificationManager.IMPORTANCE_MAX;
		case GIFTS_REWARDS:
			return NotificationManager.IMPORTANCE_MAX;
		}

		return NotificationManager.IMPORTANCE_DEFAULT;
	}
}
