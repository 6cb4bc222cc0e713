/*
 * Replaces MessageBox's native callbacks with methods that only append the call's name and
 * arguments, space-separated, to the shared static callbacks list.
 */
package com.velsavio.rate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native library, which receives MessageBox's native callbacks: a
 * Robolectric shadow (named in robolectric.properties) that records each call with its arguments.
 */
@Implements(MessageBox.class)
public class ShadowMessageBox
{
	public static final List<String> callbacks = new ArrayList<>();

	@Implementation
	protected void handleButtonPressNative(long messageBoxHelperObjectReference, int msgId, int btnId)
	{
		callbacks.add("handleButtonPressNative " + messageBoxHelperObjectReference + " " + msgId + " " + btnId);
	}

	@Implementation
	protected void ratePopupWillAppear(long messageBoxHelperObjectReference)
	{
		callbacks.add("ratePopupWillAppear " + messageBoxHelperObjectReference);
	}

	@Implementation
	protected void ratePopupDidAppear(long messageBoxHelperObjectReference)
	{
		callbacks.add("ratePopupDidAppear " + messageBoxHelperObjectReference);
	}

	@Implementation
	protected void ratePopupWillDisappear(long messageBoxHelperObjectReference)
	{
		callbacks.add("ratePopupWillDisappear " + messageBoxHelperObjectReference);
	}

	@Implementation
	protected void ratePopupDidDisappear(long messageBoxHelperObjectReference)
	{
		callbacks.add("ratePopupDidDisappear " + messageBoxHelperObjectReference);
	}
}
