package games.onebutton;

import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

public final class Utils
{
	/**
	 * The latest push token, kept for the game to read.
	 */
	private static String mRemoteNotificationToken = "";

	/**
	 * Gives the dialog's window the current activity's system UI visibility, so a full-screen game
	 * stays full-screen while the dialog shows.
	 */
	public static void CopySystemUIVisibility(AlertDialog dialog)
	{
		int visibility = UnityPlayer.currentActivity.getWindow().getDecorView().getSystemUiVisibility();
		dialog.getWindow().getDecorView().setSystemUiVisibility(visibility);
	}

	public static void setRemoteNotificationToken(String token)
	{
		mRemoteNotificationToken = token;
	}

	public static String getRemoteNotificationToken()
	{
		return mRemoteNotificationToken;
	}
}
