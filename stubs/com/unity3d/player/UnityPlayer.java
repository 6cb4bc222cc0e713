package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player view (the engine is not here): it holds the current activity, keeps
 * what is sent to the game, and records pause, resume and quit.
 */
public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	/**
	 * Each message sent to the game, as "gameObject.method: message".
	 */
	public static final List<String> sentMessages = new ArrayList<>();

	private boolean paused = false;
	private boolean quit = false;

	public UnityPlayer(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		sentMessages.add(gameObject + "." + method + ": " + message);
		Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
	}

	public void pause()
	{
		paused = true;
	}

	public void resume()
	{
		paused = false;
	}

	public void quit()
	{
		quit = true;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public boolean hasQuit()
	{
		return quit;
	}
}
