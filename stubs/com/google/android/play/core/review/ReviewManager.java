package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/**
 * Stand-in for Play in-app review (Play Core 1.x is not served): each request gets a review flow,
 * and a launch completes without showing any review UI.
 */
public class ReviewManager
{
	public Task<ReviewInfo> requestReviewFlow()
	{
		return new Task<>(true, new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
	{
		return new Task<>(true, null);
	}
}
