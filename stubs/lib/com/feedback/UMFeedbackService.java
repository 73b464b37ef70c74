package com.feedback;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback SDK, which no package registry serves. It opens no vendor
 * screen and sends nothing; it only logs that feedback was asked for.
 */
public class UMFeedbackService {

	public static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Activity activity) {
		Log.i(TAG, "feedback requested from " + activity.getClass().getSimpleName());
	}
}
