package games.onebutton.notifications;

/**
 * One shown message of a group, kept for the group's stacked inbox.
 */
public class NotificationEntry
{
	private int groupId;
	private String title;
	private String message;

	public NotificationEntry(int aGroupId, String aTitle, String aMessage)
	{
		groupId = aGroupId;
		title = aTitle;
		message = aMessage;
	}

	public int getGroupId()
	{
		return groupId;
	}

	public String getMessage()
	{
		return message;
	}
}
