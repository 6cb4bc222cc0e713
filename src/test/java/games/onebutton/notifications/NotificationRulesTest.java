/*
 * Checks the JSON form of a stored notification and the fallbacks for group names, with plain
 * JUnit and no running activity.
 */
package games.onebutton.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

public class NotificationRulesTest
{
	@Test
	public void aStoredEntryRoundTripsThroughJsonToTheSecond()
	{
		Date date = new Date(1700000000123L);
		ScheduledNotification entry = new ScheduledNotification("gifts_rewards", "m1", "Title", "Text", date, "uuid", 7);

		ScheduledNotification decoded = ScheduledNotification.decodeJson(entry.encodeJson());

		assertEquals(Arrays.asList("gifts_rewards", "m1", "Title", "Text", "uuid", 7), Arrays.asList(decoded.getGroupName(), decoded.getMessageId(), decoded.getTitle(), decoded.getMessage(), decoded.getNotificationId(), decoded.getRequestId()));
		// The encoded date keeps whole seconds only: 1700000000123 ms comes back as 1700000000000.
		assertEquals(1700000000000L, decoded.getDate().getTime());
	}

	@Test
	public void missingFieldsDecodeToDefaults()
	{
		long before = System.currentTimeMillis() - 1;
		ScheduledNotification decoded = ScheduledNotification.decodeJson(new JSONObject());

		// Each missing string decodes to "" and the request id to -1.
		assertEquals(Arrays.asList("", "", "", "", "", -1), Arrays.asList(decoded.getGroupName(), decoded.getMessageId(), decoded.getTitle(), decoded.getMessage(), decoded.getNotificationId(), decoded.getRequestId()));
		// A missing date defaults to a time no earlier than just before decoding.
		assertTrue(decoded.getDate().getTime() >= before);
	}

	@Test
	public void unknownGroupNamesFallBackToReminders()
	{
		// An unknown name gets the reminders channel id, name and default importance, and a null
		// name gets the reminders numeric id.
		assertEquals(NotificationGroups.REMINDERS, NotificationGroups.GetChannelId("weekly_news"));
		assertEquals(NotificationGroups.GetId(NotificationGroups.REMINDERS), NotificationGroups.GetId(null));
		assertEquals("Reminders", NotificationGroups.GetChannelName("weekly_news"));
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, NotificationGroups.GetNotificationImportance("weekly_news"));
	}
}
