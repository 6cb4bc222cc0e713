/*
 * Holds the single pending remote notification that GolfBattleActivity can act on, as public
 * fields filled by one of four SetUp methods, each matching a Type. Every SetUp clears first, so
 * fields its type does not use (for example RoomId for a gift) are empty strings rather than
 * leftovers. Invalidate clears without setting a type.
 */
package games.onebutton.golfbattle;

public class RemoteNotificationData
{
	public enum Type
	{
		FriendOnline,
		Challenge,
		FriendsGift,
		FriendJoined,
	}

	/**
	 * Test this flag before reading the other fields: Clear resets it but leaves CurrentType at
	 * its last value.
	 */
	public boolean DataIsAvailable;
	/**
	 * Every SetUp and Clear reset this to false; nothing in this class sets it to true.
	 */
	public boolean HasOpenedApp;
	public Type CurrentType;
	public String RecipientId;
	public String RecipientName;
	public String RoomId;
	public String HostId;
	public String MessageId;

	public RemoteNotificationData()
	{
		Clear();
	}

	private void Clear()
	{
		DataIsAvailable = false;
		RecipientId = "";
		RecipientName = "";
		RoomId = "";
		HostId = "";
		HasOpenedApp = false;
		MessageId = "";
	}

	public void SetUpFriendOnline(String recipientId, String messageId)
	{
		Clear();

		DataIsAvailable = true;
		CurrentType = Type.FriendOnline;
		RecipientId = recipientId;
		HasOpenedApp = false;
		MessageId = messageId;
	}

	public void SetUpChallenge(String recipientId, String recipientName, String roomId, String hostId, String messageId)
	{
		Clear();

		DataIsAvailable = true;
		CurrentType = Type.Challenge;
		RecipientId = recipientId;
		RecipientName = recipientName;
		RoomId = roomId;
		HostId = hostId;
		HasOpenedApp = false;
		MessageId = messageId;
	}

	public void SetUpFriendJoined(String recipientId, String recipientName, String roomId, String hostId, String messageId)
	{
		Clear();

		DataIsAvailable = true;
		CurrentType = Type.FriendJoined;
		RecipientId = recipientId;
		RecipientName = recipientName;
		RoomId = roomId;
		HostId = hostId;
		HasOpenedApp = false;
		MessageId = messageId;
	}

	public void SetUpGift(String recipientId, String recipientName, String messageId)
	{
		Clear();

		DataIsAvailable = true;
		CurrentType = Type.FriendsGift;
		RecipientId = recipientId;
		RecipientName = recipientName;
		HasOpenedApp = false;
		MessageId = messageId;
	}

	public void Invalidate()
	{
		Clear();
	}
}
