package com.google.android.play.core.review;

/**
 * Stand-in for Play in-app review's token for one review flow (Play Core 1.x is not served).
 */
public class ReviewInfo
{
}
