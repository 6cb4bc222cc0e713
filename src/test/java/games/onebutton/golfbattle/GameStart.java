package games.onebutton.golfbattle;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import games.onebutton.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's start here: Robolectric, the phone, launches the activity from the launcher intent
 * and gives its window focus, and the run prints what the Unity player stand-in holds. Run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void launch()
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		GolfBattleActivity activity = Robolectric.buildActivity(GolfBattleActivity.class, launcher).setup().windowFocusChanged(true).get();
		UnityPlayer player = (UnityPlayer)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);

		System.out.println("Launched " + launcher.getComponent().getClassName() + "; Unity's current activity: " + UnityPlayer.currentActivity);
		System.out.println("Unity player: focus " + GameActivity.UnityHasFocus() + ", paused " + player.isPaused() + ", quit " + player.hasQuit() + ", sent " + UnityPlayer.sentMessages);
		System.out.println("Game in the foreground: " + GolfBattleActivity.isAppForeground);
	}
}
