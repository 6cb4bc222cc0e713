/*
 * Receives Firebase Cloud Messaging callbacks: a new token is handed to Utils, and each data
 * message that arrives while GolfBattleActivity is not in the foreground becomes a posted
 * notification. The payload's "velsavio" field is parsed as JSON holding a title, a message and a
 * "user_dict" string, which is itself JSON. The three helpers each parse that string again, to
 * pick a message id, a notification group and the state stored on
 * GolfBattleActivity.RemoteNotificationData. The notification is posted before that state is
 * stored.
 */
package games.onebutton.golfbattle;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import games.onebutton.Utils;
import games.onebutton.notifications.MCNotificationFactory;
import games.onebutton.notifications.NotificationGroups;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MCFcmListenerService extends FirebaseMessagingService
{
	@Override
	public void onNewToken(String token)
	{
		Utils.setRemoteNotificationToken(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		try
		{
			// Messages arriving while the game is on screen are dropped entirely: no notification
			// is posted and no launch data is stored.
			if (GolfBattleActivity.isAppForeground)
			{
				return;
			}

			Map<String, String> data = remoteMessage.getData();
			JSONObject jsonObject = new JSONObject(data.get("velsavio"));

			String messageId = ParseMessageId(jsonObject.getString("user_dict"));
			String title = jsonObject.getString("title");
			String body = jsonObject.getString("message");
			String groupName = ChooseGroupFromJson(jsonObject.getString("user_dict"));

			// A missing title, message or user_dict throws before this point, so the catch below
			// skips the whole message. Failures inside the helpers are caught there and fall back
			// to defaults instead.
			TriggerNotification(groupName, messageId, body, title);
			SetRemoteNotificationData(jsonObject.getString("user_dict"), messageId);
		}
		catch (Exception e)
		{
			Log.i("###", "### FCM - onMessageReceived ERROR");
			e.printStackTrace();
		}
	}

	private String ParseMessageId(String jsonString)
	{
		if (jsonString != null)
		{
			try
			{
				JSONObject dict = new JSONObject(jsonString);

				if (dict.length() == 0)
				{
					return "";
				}

				// A non-empty campaign_id wins over type. For example, {"campaign_id":"",
				// "type":"gift_coins"} yields "gift_coins", and an object with neither key falls
				// through to the empty string below.
				if ((!dict.isNull("campaign_id")) && (!dict.getString("campaign_id").isEmpty()))
				{
					return dict.getString("campaign_id");
				}
				else if (!dict.isNull("type"))
				{
					return dict.getString("type");
				}
			}
			catch (JSONException e)
			{
				Log.i("###", "### FCM - ParseMessageId ERROR");
				e.printStackTrace();
			}
		}

		return "";
	}

	// campaigns and gifts go to the gifts group, everything else to friends updates
	private String ChooseGroupFromJson(String jsonString)
	{
		if (jsonString != null)
		{
			try
			{
				JSONObject dict = new JSONObject(jsonString);

				if (dict.length() == 0)
				{
					return NotificationGroups.FRIENDS_UPDATES;
				}

				if ((!dict.isNull("campaign_id")) && (!dict.getString("campaign_id").isEmpty()))
				{
					return NotificationGroups.GIFTS_REWARDS;
				}
				else if ((!dict.isNull("type")) && (dict.getString("type").startsWith("gift_")))
				{
					return NotificationGroups.GIFTS_REWARDS;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return NotificationGroups.FRIENDS_UPDATES;
	}

	private void TriggerNotification(String groupName, String msgId, String body, String title)
	{
		// The group id doubles as the notification id, so a new message in a group replaces that
		// group's visible notification, and the factory renders the group's earlier messages as
		// inbox lines.
		int id = NotificationGroups.GetId(groupName);
		// The group name and message id ride on the tap intent as extras for GolfBattleActivity to
		// read when it is opened.
		Notification notification = MCNotificationFactory.CreateNotification(this, groupName, title, body, new String[]{"notification_group", "notification_msg_id"}, new String[]{groupName, msgId});

		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}

	private void SetRemoteNotificationData(String jsonString, String messageId)
	{
		if ((jsonString != null) && (!jsonString.isEmpty()))
		{
			try
			{
				JSONObject dict = new JSONObject(jsonString);

				// A missing type or any missing field throws JSONException, which is caught below
				// and leaves the previously stored remote data untouched. Types other than the
				// five handled here also leave it untouched.
				if (dict.getString("type").equals("request_match"))
				{
					JSONObject data = dict.getJSONObject("match_request_data");
					String opponent = data.getString("opponent");
					String opponentName = data.getString("opponent_name");
					String roomId = data.getString("room");

					// A direct match request passes the opponent as the host too, whereas
					// invite_to_join and friend_joined carry an explicit host_id.
					GolfBattleActivity.RemoteNotificationData.SetUpChallenge(opponent, opponentName, roomId, opponent, messageId);
				}
				else if (dict.getString("type").equals("invite_to_join"))
				{
					JSONObject data = dict.getJSONObject("invite_to_join_data");
					String opponent = data.getString("opponent");
					String opponentName = data.getString("opponent_name");
					String roomId = data.getString("room");
					String hostId = data.getString("host_id");

					GolfBattleActivity.RemoteNotificationData.SetUpChallenge(opponent, opponentName, roomId, hostId, messageId);
				}
				else if (dict.getString("type").equals("friend_joined"))
				{
					JSONObject data = dict.getJSONObject("friend_joined_data");
					String opponent = data.getString("opponent");
					String opponentName = data.getString("opponent_name");
					String roomId = data.getString("room");
					String hostId = data.getString("host_id");

					GolfBattleActivity.RemoteNotificationData.SetUpFriendJoined(opponent, opponentName, roomId, hostId, messageId);
				}
				else if (dict.getString("type").equals("player_came_online"))
				{
					String userId = dict.getString("user_id");

					GolfBattleActivity.RemoteNotificationData.SetUpFriendOnline(userId, messageId);
				}
				else if (dict.getString("type").startsWith("gift_"))
				{
					String userId = dict.getString("user_id");
					String userName = dict.getString("user_name");

					GolfBattleActivity.RemoteNotificationData.SetUpGift(userId, userName, messageId);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
