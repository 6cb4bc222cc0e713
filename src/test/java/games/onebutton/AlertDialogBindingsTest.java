/*
 * Checks that AlertDialogBindings shows the right dialog and buttons, and which messages reach
 * Unity when a button is clicked. Dialogs are shown through the main looper, so shownDialog idles
 * it before it reads the latest dialog.
 */
package games.onebutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import games.onebutton.golfbattle.GolfBattleActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogBindingsTest
{
	private GolfBattleActivity activity;

	@Before
	public void startGame()
	{
		activity = Robolectric.setupActivity(GolfBattleActivity.class);
		// The activity is made full-screen first, so each test can check that the dialog's window
		// copied this visibility.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		// sentMessages is static and collects every message sent to Unity; clearing it keeps
		// earlier tests out of the comparisons.
		UnityPlayer.sentMessages.clear();
	}

	private static AlertDialog shownDialog()
	{
		ShadowLooper.idleMainLooper();
		return (AlertDialog)ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void singleButtonAlertShowsAndItsButtonDismissesIt()
	{
		AlertDialogBindings.OpenSingleButtonAlertDialogMessage("Title", "Message", "OK");
		AlertDialog dialog = shownDialog();

		assertTrue(dialog.isShowing());
		assertEquals("Title", Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals("Message", Shadows.shadowOf(dialog).getMessage().toString());
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, dialog.getWindow().getDecorView().getSystemUiVisibility());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(dialog.isShowing());
		// Clicking a single-button alert only dismisses it and sends nothing to Unity.
		assertTrue(UnityPlayer.sentMessages.isEmpty());
	}

	@Test
	public void alertWithSeveralButtonsSendsTheClickedLabelAndTheDismissal()
	{
		// "Yes" is the positive label, and the array's labels fill the negative and then the
		// neutral button.
		AlertDialogBindings.open("Title", "Message", "Yes", new String[]{"No", "Later"}, 2, 0);
		AlertDialog dialog = shownDialog();

		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, dialog.getWindow().getDecorView().getSystemUiVisibility());

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(dialog.isShowing());
		// The clicked label follows the '|' in the first message, and the dismissal message is
		// sent after it.
		assertEquals(Arrays.asList("__dispatcher.dispatch: alertButtonClicked|Later", "__dispatcher.dispatch: alertPopupDismissed"), UnityPlayer.sentMessages);
	}
}
