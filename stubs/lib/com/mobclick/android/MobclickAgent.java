package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, which no package registry serves. It lets the pages
 * report their resume and pause as before and sends nothing anywhere.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
