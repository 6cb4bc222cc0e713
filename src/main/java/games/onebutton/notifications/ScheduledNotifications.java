/*
 * Keeps the app's scheduled notifications in memory, keyed by notification id, together with a
 * request-id counter, and persists both in one SharedPreferences file. The constructor loads what
 * was last saved. AddNotification, Remove, Clear and GetRequestId change only memory until
 * SaveData writes everything back. The map is stored as one JSON string whose keys are the
 * notification ids.
 */
package games.onebutton.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScheduledNotifications
{
	private static final String PREFS_NAME = "SCHEDULED_NOTIFICATIONS";
	private static final String PREFS_JSON_KEY = "SCHEDULED_NOTIFICATIONS_JSON";
	private static final String PREFS_REQ_ID_KEY = "REQ_ID";

	private Context context = null;
	private HashMap<String, ScheduledNotification> notificationsById = new HashMap<>();
	private int requestId = 0;

	public ScheduledNotifications(Context aContext)
	{
		context = aContext;

		LoadData();
	}

	public void Clear()
	{
		notificationsById.clear();
		requestId = 0;
	}

	public void Remove(String notificationId)
	{
		if (notificationsById.containsKey(notificationId))
		{
			notificationsById.remove(notificationId);
		}
	}

	public int GetRequestId()
	{
		// This pre-increments, so from a fresh state the first id is 1; the counter survives a
		// restart only once SaveData has stored it.
		return ++requestId;
	}

	public ArrayList<ScheduledNotification> GetAll()
	{
		// Returns a copy of the values in no particular order, so changing the list does not
		// change the map.
		ArrayList<ScheduledNotification> list = new ArrayList<>(notificationsById.values());

		return list;
	}

	public void AddNotification(String groupName, String messageId, String title, String message, Date date, PendingIntent intent, String notificationId, int requestId)
	{
		// An id that is already present keeps its first entry, so re-adding it with new content
		// changes nothing; call Remove first to replace it.
		if (!notificationsById.containsKey(notificationId))
		{
			ScheduledNotification notification = new ScheduledNotification(groupName, messageId, title, message, date, notificationId, requestId);
			notificationsById.put(notificationId, notification);
		}
	}

	public void SaveData()
	{
		SaveMap();
		SaveRequestId();
	}

	private void LoadData()
	{
		LoadMap();
		LoadRequestId();
	}

	private void SaveMap()
	{
		if (context == null)
		{
			return;
		}

		String jsonString = "";

		try
		{
			JSONObject json = new JSONObject();

			for (String key : notificationsById.keySet())
			{
				ScheduledNotification model = notificationsById.get(key);
				json.put(key, model.encodeJson());
			}

			jsonString = json.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// If encoding fails, an empty string is stored, which LoadMap reads as no notifications.
		SaveJsonToSharedPrefs(jsonString);
	}

	private void LoadMap()
	{
		if (context == null)
		{
			return;
		}

		// Loading replaces the map; if parsing fails partway, the entries read before the failure
		// stay.
		notificationsById = new HashMap<>();

		try
		{
			String jsonString = LoadJsonFromSharedPrefs();

			if ((jsonString != null) && (!jsonString.isEmpty()))
			{
				JSONObject json = new JSONObject(jsonString);
				Iterator<String> iter = json.keys();

				while (iter.hasNext())
				{
					String key = iter.next();

					JSONObject value = json.getJSONObject(key);
					ScheduledNotification notification = ScheduledNotification.decodeJson(value);

					notificationsById.put(key, notification);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void LoadRequestId()
	{
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		requestId = sharedPref.getInt(PREFS_REQ_ID_KEY, 0);
	}

	private String LoadJsonFromSharedPrefs()
	{
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String jsonString = sharedPref.getString(PREFS_JSON_KEY, "");

		return jsonString;
	}

	private void SaveJsonToSharedPrefs(String jsonString)
	{
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putString(PREFS_JSON_KEY, jsonString);
		// apply updates the in-memory preferences at once but writes to disk asynchronously.
		editor.apply();
	}

	private void SaveRequestId()
	{
		SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putInt(PREFS_REQ_ID_KEY, requestId);
		editor.apply();
	}
}
