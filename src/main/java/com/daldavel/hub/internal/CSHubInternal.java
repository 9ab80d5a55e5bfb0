/*
 * Answers the hub's platform and device queries from a fixed string and the build's model.
 */
package com.daldavel.hub.internal;

import android.content.Context;
import android.os.Build;

public class CSHubInternal {
	public static String getPlatform(Context context) {
		return "android";
	}

	/**
	 * The device's model name, such as "Nexus 5".
	 */
	public static String getDevice(Context context) {
		return Build.MODEL;
	}
}
