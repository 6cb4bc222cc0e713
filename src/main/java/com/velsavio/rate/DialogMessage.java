package com.velsavio.rate;

/**
 * What MessageBox hands to its UI-thread handler for one dialog.
 */
class DialogMessage
{
	int msgId;
	String title;
	String message;
	boolean cancelable;
	String[] buttonTitles;

	DialogMessage(int aMsgId)
	{
		msgId = aMsgId;
	}
}
