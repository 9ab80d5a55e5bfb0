/*
 * One process-wide instance from getInstance keeps the last activity given to load, and later asks
 * that activity's package manager which package installed it. load must come first, since
 * onActivityCreated dereferences the stored activity and throws while it is null. An unknown
 * installer comes back as null, which also fails the Google Play comparison and is handled the
 * same way.
 */
package com.daldavel.module;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * Holds the game's activity and checks that Google Play installed the build.
 */
public class ModuleManager {
	private static final String TAG = "ModuleManager";
	private static final String GOOGLE_PLAY = "com.android.vending";
	private static ModuleManager sInstance = null;

	private Activity mActivity = null;
	/**
	 * Defaults to true; turning it off stops only the finish, and the warning is still logged.
	 */
	private boolean mExitAppIfCracked = true;

	public static synchronized ModuleManager getInstance() {
		if (sInstance == null)
			sInstance = new ModuleManager();
		return sInstance;
	}

	public void setExitAppIfCracked(boolean exitAppIfCracked) {
		mExitAppIfCracked = exitAppIfCracked;
	}

	public void load(Activity activity, GLSurfaceView view) {
		mActivity = activity;
	}

	/**
	 * A build that Google Play did not install is reported, and the activity finishes while
	 * exit-if-cracked is on.
	 */
	@SuppressWarnings("deprecation")
	public void onActivityCreated() {
		String installer = mActivity.getPackageManager().getInstallerPackageName(mActivity.getPackageName());
		if (!GOOGLE_PLAY.equals(installer)) {
			Log.w(TAG, "cracked build: installed by " + installer + ", not by Google Play");
			if (mExitAppIfCracked)
				mActivity.finish();
		}
	}
}
