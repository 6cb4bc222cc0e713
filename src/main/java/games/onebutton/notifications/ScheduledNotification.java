/*
 * Stores one scheduled notification's fields and converts them to and from a flat JSON object,
 * which ScheduledNotifications persists. Decoding never fails outright: each missing or unreadable
 * field gets a default (an empty string for text, -1 for the request id and the current time for
 * the date), and the error is printed.
 */
package games.onebutton.notifications;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledNotification
{
	/**
	 * Dates are stored as text in this month-first pattern with whole seconds, so milliseconds are
	 * lost on a round trip. The one formatter is shared by every instance.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	private String groupName;
	private String messageId;
	private String title;
	private String message;
	private Date date;
	private String notificationId;
	private int requestId;

	public String getGroupName()
	{
		return groupName;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		return message;
	}

	public Date getDate()
	{
		return date;
	}

	public String getNotificationId()
	{
		return notificationId;
	}

	public int getRequestId()
	{
		return requestId;
	}

	ScheduledNotification(String aGroupName, String aMessageId, String aTitle, String aMessage, Date aDate, String aNotificationId, int aRequestId)
	{
		groupName = aGroupName;
		messageId = aMessageId;
		title = aTitle;
		message = aMessage;
		date = aDate;
		notificationId = aNotificationId;
		requestId = aRequestId;
	}

	JSONObject encodeJson()
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("groupName", groupName);
			json.put("messageId", messageId);
			json.put("title", title);
			json.put("message", message);
			json.put("date", dateFormat.format(date));
			json.put("notificationId", notificationId);
			json.put("requestId", requestId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return json;
	}

	static ScheduledNotification decodeJson(JSONObject json)
	{
		String groupName = GetStringValue(json, "groupName");
		String messageId = GetStringValue(json, "messageId");
		String title = GetStringValue(json, "title");
		String message = GetStringValue(json, "message");
		Date date = GetDateValue(json, "date");
		String notificationId = GetStringValue(json, "notificationId");
		int requestId = GetIntValue(json, "requestId");

		ScheduledNotification notification = new ScheduledNotification(groupName, messageId, title, message, date, notificationId, requestId);

		return notification;
	}

	private static String GetStringValue(JSONObject json, String key)
	{
		if (json != null)
		{
			try
			{
				return json.getString(key);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return "";
	}

	private static int GetIntValue(JSONObject json, String key)
	{
		if (json != null)
		{
			try
			{
				return json.getInt(key);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// -1 marks a missing or non-integer request id, which differs from the ids
		// ScheduledNotifications.GetRequestId hands out, since those start at 1.
		return -1;
	}

	private static Date GetDateValue(JSONObject json, String key)
	{
		try
		{
			String dateStr = GetStringValue(json, key);

			if (!dateStr.isEmpty())
			{
				return dateFormat.parse(dateStr);
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		// An empty or unparsable date becomes the time of decoding, so a corrupted entry still
		// decodes instead of being dropped.
		return new Date();
	}
}
