package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Core's task (Play Core 1.x is not served): a finished result whose listeners
 * are called on the main looper.
 */
public class Task<T>
{
	private final boolean successful;
	private final T result;

	public Task(boolean aSuccessful, T aResult)
	{
		successful = aSuccessful;
		result = aResult;
	}

	public boolean isSuccessful()
	{
		return successful;
	}

	public T getResult()
	{
		return result;
	}

	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
