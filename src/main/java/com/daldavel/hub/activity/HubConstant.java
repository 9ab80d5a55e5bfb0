/*
 * Holds the hub's app id string and declares its native initialization entry.
 */
package com.daldavel.hub.activity;

import android.app.Activity;

public class HubConstant {
	public static String APPID = "";

	/**
	 * Hands the activity to the hub's native side.
	 */
	public static native void HubInitializeJNI(Activity activity);
}
