/*
 * Hands FCM messages straight to MCFcmListenerService and checks the notification it shows. It
 * also checks what the service writes to GolfBattleActivity.RemoteNotificationData, one static
 * object shared by the service and the game. Setup starts and pauses the activity so
 * isAppForeground is false, since pushes are shown only then. It then resets that data and the
 * factory's stacks. deliver wraps a user_dict JSON string in a payload with a fixed title and
 * message under the "velsavio" data key.
 */
package games.onebutton.golfbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import games.onebutton.Utils;
import games.onebutton.notifications.MCNotificationFactory;
import games.onebutton.notifications.NotificationGroups;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MCFcmListenerServiceTest
{
	private MCFcmListenerService service;
	private NotificationManager notificationManager;

	@Before
	public void gameInBackground()
	{
		Robolectric.buildActivity(GolfBattleActivity.class).setup().pause();
		GolfBattleActivity.RemoteNotificationData.Invalidate();
		MCNotificationFactory.clear(null);
		service = Robolectric.buildService(MCFcmListenerService.class).create().get();
		notificationManager = service.getSystemService(NotificationManager.class);
	}

	/** Plays Firebase's part: a message whose "velsavio" data holds the payload. */
	private void deliver(String userDict) throws Exception
	{
		JSONObject payload = new JSONObject().put("title", "Golf Battle").put("message", "Come and play").put("user_dict", userDict);
		service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("velsavio", payload.toString()).build());
	}

	private Notification shown(String group)
	{
		return shadowOf(notificationManager).getNotification(NotificationGroups.GetId(group));
	}

	@Test
	public void aBackgroundPushShowsANotificationAndSetsTheGamesData() throws Exception
	{
		deliver("{\"type\":\"request_match\",\"match_request_data\":{\"opponent\":\"p2\",\"opponent_name\":\"Ann\",\"room\":\"r9\"}}");

		// A request_match goes to the friends updates group. The notification keeps the payload's
		// title and message, and the type becomes the tap's message id.
		Notification notification = shown(NotificationGroups.FRIENDS_UPDATES);
		assertEquals("Golf Battle", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come and play", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("request_match", tap.getStringExtra("notification_msg_id"));
		RemoteNotificationData data = GolfBattleActivity.RemoteNotificationData;
		assertTrue(data.DataIsAvailable);
		assertEquals(RemoteNotificationData.Type.Challenge, data.CurrentType);
		// request_match_data has no host_id here, and HostId repeats the opponent, p2.
		assertEquals(Arrays.asList("p2", "Ann", "r9", "p2", "request_match"), Arrays.asList(data.RecipientId, data.RecipientName, data.RoomId, data.HostId, data.MessageId));
	}

	@Test
	public void aNewTokenIsKeptForTheGame()
	{
		service.onNewToken("token-123");

		assertEquals("token-123", Utils.getRemoteNotificationToken());
	}

	@Test
	public void theCampaignIdWinsOverTypeForIdAndGroup() throws Exception
	{
		deliver("{\"campaign_id\":\"spring\",\"type\":\"player_came_online\",\"user_id\":\"u1\"}");

		Intent tap = shadowOf(shown(NotificationGroups.GIFTS_REWARDS).contentIntent).getSavedIntent();
		// campaign_id is used for both the message id and the gifts and rewards group in place of
		// the type, while the type still picks FriendOnline.
		assertEquals("spring", tap.getStringExtra("notification_msg_id"));
		assertEquals(NotificationGroups.GIFTS_REWARDS, tap.getStringExtra("notification_group"));
		assertEquals(RemoteNotificationData.Type.FriendOnline, GolfBattleActivity.RemoteNotificationData.CurrentType);
	}

	@Test
	public void eachTypeSetsItsOwnData() throws Exception
	{
		RemoteNotificationData data = GolfBattleActivity.RemoteNotificationData;

		deliver("{\"type\":\"invite_to_join\",\"invite_to_join_data\":{\"opponent\":\"p2\",\"opponent_name\":\"Ann\",\"room\":\"r1\",\"host_id\":\"h1\"}}");
		// invite_to_join reads its own data object and, unlike request_match here, takes host_id
		// into HostId.
		assertEquals(Arrays.asList(RemoteNotificationData.Type.Challenge, "r1", "h1"), Arrays.asList(data.CurrentType, data.RoomId, data.HostId));

		deliver("{\"type\":\"friend_joined\",\"friend_joined_data\":{\"opponent\":\"p3\",\"opponent_name\":\"Bo\",\"room\":\"r2\",\"host_id\":\"h2\"}}");
		assertEquals(Arrays.asList(RemoteNotificationData.Type.FriendJoined, "p3", "r2", "h2"), Arrays.asList(data.CurrentType, data.RecipientId, data.RoomId, data.HostId));

		deliver("{\"type\":\"gift_coins\",\"user_id\":\"u4\",\"user_name\":\"Cy\"}");
		// gift_coins reads user_id and user_name from the top level. RoomId comes back "" rather
		// than r2, so fields from the previous push are not carried over.
		assertEquals(Arrays.asList(RemoteNotificationData.Type.FriendsGift, "u4", "Cy", "", "gift_coins"), Arrays.asList(data.CurrentType, data.RecipientId, data.RecipientName, data.RoomId, data.MessageId));
		// The two friend pushes stack as 2 in friends updates, while the gift goes to gifts and
		// rewards.
		assertEquals(2, shown(NotificationGroups.FRIENDS_UPDATES).number);
		assertEquals(1, shown(NotificationGroups.GIFTS_REWARDS).number);

		// an unlisted type shows its notification but leaves the earlier data
		deliver("{\"type\":\"season_ended\"}");
		assertEquals(RemoteNotificationData.Type.FriendsGift, data.CurrentType);
		// The unlisted type still joins the friends updates stack, making 3.
		assertEquals(3, shown(NotificationGroups.FRIENDS_UPDATES).number);
	}

	@Test
	public void nothingIsShownInTheForegroundOrForAMalformedPayload() throws Exception
	{
		// A data value that is not valid JSON shows nothing.
		service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("velsavio", "{not json").build());
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

		// The flag is set directly in place of a resumed activity; the push then shows nothing and
		// sets no data.
		GolfBattleActivity.isAppForeground = true;
		deliver("{\"type\":\"player_came_online\",\"user_id\":\"u1\"}");

		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
		assertFalse(GolfBattleActivity.RemoteNotificationData.DataIsAvailable);
	}
}
