/*
 * Holds the type and message id of a notification launch as two strings that are never null.
 * Update replaces both, turning a null argument into an empty string, and Invalidate empties both.
 */
package games.onebutton.golfbattle;

public class LaunchingNotificationData
{
	private String type;
	private String messageId;

	public LaunchingNotificationData()
	{
		Clear();
	}

	private void Clear()
	{
		type = "";
		messageId = "";
	}

	public String getType()
	{
		return type;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public void Update(String aType, String aMessageId)
	{
		Clear();

		if (aType != null)
		{
			type = aType;
		}

		if (aMessageId != null)
		{
			messageId = aMessageId;
		}
	}

	public void Invalidate()
	{
		Clear();
	}
}
