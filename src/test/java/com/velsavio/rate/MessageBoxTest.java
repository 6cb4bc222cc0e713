/*
 * Drives MessageBox under Robolectric against a running GolfBattleActivity and checks its dialogs,
 * the callbacks it reports, and where its store and rate links lead. Dialog requests are posted to
 * the main looper, so each check first idles that looper and then reads the latest AlertDialog or
 * the next started activity. ShadowMessageBox.callbacks collects each callback as one string: its
 * name and handle, plus message id and button index for presses. That list is static, so every
 * test starts by clearing it. Store tests register resolving activities on the package manager
 * before the call, because which links resolve decides the outcome.
 */
package com.velsavio.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import games.onebutton.golfbattle.GolfBattleActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest
{
	/**
	 * GAME is both the package whose store page is opened and the id inside the links below;
	 * MARKET and WEB_PAGE are the exact data strings the tests expect on started intents.
	 */
	private static final String GAME = "games.onebutton.golfbattle";
	private static final String MARKET = "market://details?id=" + GAME + "&hl=en";
	private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=" + GAME;

	private GolfBattleActivity activity;
	private MessageBox messageBox;

	@Before
	public void startGame()
	{
		activity = Robolectric.setupActivity(GolfBattleActivity.class);
		messageBox = new MessageBox();
		ShadowMessageBox.callbacks.clear();
	}

	/**
	 * Every call uses handle 42 and the same title and message, so only the message id,
	 * cancelability and labels vary between tests.
	 */
	private AlertDialog show(int msgId, boolean cancelable, String... buttons)
	{
		messageBox.showMessageBox(42L, msgId, "Rate us", "Enjoying the game?", cancelable, buttons);
		ShadowLooper.idleMainLooper();
		return (AlertDialog)ShadowAlertDialog.getLatestDialog();
	}

	/** Sets up an activity of the given package that opens the link, as an installed store would. */
	private void resolves(String link, String packageName)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = packageName + ".StoreActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		// Only an ACTION_VIEW intent with exactly this URI resolves to the info; calling this
		// twice for one link adds a second candidate app.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
	}

	private Intent startedActivity()
	{
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theMessageBoxShowsAndReportsClicksAndDisappearing()
	{
		AlertDialog dialog = show(7, false, "Rate", "Later", "Never");

		assertTrue(dialog.isShowing());
		assertEquals("Rate us", shadowOf(dialog).getTitle().toString());
		assertEquals("Enjoying the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("Never", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		messageBox.hideMessageBox(7);
		ShadowLooper.idleMainLooper();

		assertFalse(dialog.isShowing());
		// The pinned order is as follows. Appearing reports Will then Did. The press reports
		// WillDisappear and then handleButtonPressNative 42 7 1, which is the handle, message id 7
		// and button index 1. hideMessageBox(7) then reports WillDisappear again, followed by
		// DidDisappear.
		assertEquals(Arrays.asList("ratePopupWillAppear 42", "ratePopupDidAppear 42", "ratePopupWillDisappear 42", "handleButtonPressNative 42 7 1", "ratePopupWillDisappear 42", "ratePopupDidDisappear 42"), ShadowMessageBox.callbacks);
	}

	@Test
	public void backClosesOnlyACancelableMessageBox()
	{
		AlertDialog fixed = show(1, false, "OK");
		fixed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(fixed.isShowing());

		AlertDialog cancelable = show(2, true, "OK");
		cancelable.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(cancelable.isShowing());
		assertEquals("ratePopupDidDisappear 42", ShadowMessageBox.callbacks.get(ShadowMessageBox.callbacks.size() - 1));
	}

	@Test
	public void buttonsMapByIndexAndFourOrMoreEndOnTheNegativeButton()
	{
		// With four labels, A goes to positive, C to neutral and the last one, D, to negative; B
		// is on none of the three buttons.
		AlertDialog dialog = show(3, false, "A", "B", "C", "D");

		assertEquals("A", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("D", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("C", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		// The neutral click reports index 2, which is C's position in the labels, so the index
		// follows label order rather than button slot.
		assertEquals("handleButtonPressNative 42 3 2", ShadowMessageBox.callbacks.get(ShadowMessageBox.callbacks.size() - 1));
	}

	@Test
	public void aCachedDialogIsReusedByMessageIdUntilItIsClosed()
	{
		// Clicking OK leaves the dialog cached, and showing message id 5 again, even with another
		// label, returns the same object; only closeMessageBox(5) makes the next show build a new
		// one.
		AlertDialog first = show(5, false, "OK");
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertSame(first, show(5, false, "Other"));

		messageBox.closeMessageBox(5);
		ShadowLooper.idleMainLooper();
		assertNotSame(first, show(5, false, "Other"));
	}

	@Test
	public void theStorePageOpensInThePlayStoreWhenItResolves()
	{
		// Two apps resolve the market link, and the started intent must name com.android.vending,
		// not the first resolver registered.
		resolves(MARKET, "com.other.store");
		resolves(MARKET, "com.android.vending");

		messageBox.openAppMarketPage(GAME);

		Intent started = startedActivity();
		assertEquals("com.android.vending", started.getComponent().getPackageName());
		assertEquals(MARKET, started.getDataString());
	}

	@Test
	public void theStorePageFallsBackToTheWebAndUsesAmazonsSchemeOnAmazon()
	{
		resolves(MARKET, "com.other.store");
		messageBox.openAppMarketPage(GAME);
		assertEquals(WEB_PAGE, startedActivity().getDataString());

		// After the manufacturer changes, the fallback becomes the http link with p=GAME; once an
		// activity resolves the amzn link, that link is opened instead.
		ShadowBuild.setManufacturer("Amazon");
		messageBox.openAppMarketPage(GAME);
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + GAME, startedActivity().getDataString());

		resolves("amzn://apps/android?p=" + GAME, "com.amazon.venezia");
		messageBox.openAppMarketPage(GAME);
		assertEquals("amzn://apps/android?p=" + GAME, startedActivity().getDataString());
	}

	@Test
	public void theInAppReviewIsLaunchedWhereThePlayStoreResolves()
	{
		resolves(MARKET, "com.android.vending");
		assertTrue(MessageBox.canOpenInAppReviewDialog(GAME));

		messageBox.openInAppRateDialog(GAME);
		ShadowLooper.idleMainLooper();

		assertTrue(ShadowLog.getLogsForTag("MessageBox").stream().anyMatch(log -> log.msg.equals("Attempt to open the in-app rate dialog")));
		// The review flow completes without starting an activity, so no store page opens after a
		// successful launch.
		assertNull(startedActivity());

		// A second request made before the first completes is launched as well.
		messageBox.openInAppRateDialog(GAME);
		messageBox.openInAppRateDialog(GAME);
		ShadowLooper.idleMainLooper();
		// Three attempts in total: one from the first call and one for each of the two
		// back-to-back calls.
		assertEquals(3, ShadowLog.getLogsForTag("MessageBox").stream().filter(log -> log.msg.equals("Attempt to open the in-app rate dialog")).count());
	}

	@Test
	public void withoutThePlayStoreTheRateDialogOpensTheStorePage()
	{
		// With no link resolving, in-app review is reported unavailable and the rate dialog falls
		// back to the web store page.
		assertFalse(MessageBox.canOpenInAppReviewDialog(GAME));

		messageBox.openInAppRateDialog(GAME);

		assertEquals(WEB_PAGE, startedActivity().getDataString());
	}
}
