/*
 * Unity player activity that records when it was created and gives static access to pause, resume,
 * quit and focus checks on the current UnityPlayer.
 */
package games.onebutton;

import android.os.Bundle;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class GameActivity extends UnityPlayerActivity
{
	/**
	 * Milliseconds since device boot, taken from elapsedRealtime, at the moment onCreate finished
	 * the parent setup.
	 */
	protected long bootTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// set the boot time
		bootTime = SystemClock.elapsedRealtime();
	}
	
	public static boolean UnityHasFocus()
	{
		// Each static method requires UnityPlayer.currentActivity to be a GameActivity; otherwise
		// the cast throws ClassCastException.
		GameActivity currentActivity = (GameActivity)UnityPlayer.currentActivity;
		UnityPlayer player = currentActivity.mUnityPlayer;
		return player.hasFocus() && player.hasWindowFocus();
	}
	
	public static void UnityPause()
	{
		GameActivity currentActivity = (GameActivity)UnityPlayer.currentActivity;
		UnityPlayer player = currentActivity.mUnityPlayer;
		player.pause();
	}
	
	public static void UnityResume ()
	{
		GameActivity currentActivity = (GameActivity)UnityPlayer.currentActivity;
		UnityPlayer player = currentActivity.mUnityPlayer;
		player.resume();
	}
	
	public static void UnityQuit ()
	{
		GameActivity currentActivity = (GameActivity)UnityPlayer.currentActivity;
		UnityPlayer player = currentActivity.mUnityPlayer;
		player.quit();
	}
}
