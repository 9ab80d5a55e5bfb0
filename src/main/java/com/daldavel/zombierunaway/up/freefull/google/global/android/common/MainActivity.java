/*
 * Runs the game's main activity: the native libraries load when the class is initialized, then
 * onCreate builds the CUserDefined bridge, sets up the hub, loads modules and starts push support,
 * and onDestroy releases push first.
 */
package com.daldavel.zombierunaway.up.freefull.google.global.android.common;

import android.os.Bundle;

import com.daldavel.hub.activity.HubConstant;
import com.daldavel.module.ModuleManager;
import com.daldavel.module.push.Push;
import com.daldavel.wrapper.kernel.CWrapperActivity;

public class MainActivity extends CWrapperActivity {
	private CUserDefined mUserDefined = null;

	private Push mPush = null;

	static {
		try {
			System.loadLibrary("openal");
		} catch (UnsatisfiedLinkError e) {
			// openal is optional
		}
		// These two are required: unlike openal, a missing library throws UnsatisfiedLinkError and
		// class initialization fails.
		System.loadLibrary("c2scommon");
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUserDefined = new CUserDefined(mActivity, mGLSurfaceView);

		HubConstant.HubInitializeJNI(this);
		HubConstant.APPID = this.getPackageName();

		ModuleManager moduleManager = ModuleManager.getInstance();
		moduleManager.setExitAppIfCracked(false);
		moduleManager.load(mActivity, mGLSurfaceView);
		moduleManager.onActivityCreated();
		
		mPush = new Push(this);
	}
	
	@Override
	protected void onDestroy() {
		// Push is destroyed before the superclass tears down.
		mPush.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onModuleManagerInitialize(ModuleManager moduleManager) {
		super.onModuleManagerInitialize(moduleManager);
	}
}
