package com.velsavio.framework;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public final class Velsavio
{
	/**
	 * The game's running activity, the one Unity holds as current.
	 */
	public static Activity getActivity()
	{
		return UnityPlayer.currentActivity;
	}
}
