/*
 * Makes a GLSurfaceView the content and routes its renderer callbacks, on the GL thread, to static
 * natives: surface creation to nativeInit, size changes to nativeResize, each frame to
 * nativeRender. The view is paused and resumed with the activity. Subclasses receive the shared
 * ModuleManager only after the view is in place.
 */
package com.daldavel.wrapper.kernel;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.daldavel.module.ModuleManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hosts the native game: its GL view is the content, and its renderer hands each frame to the game.
 */
public class CWrapperActivity extends Activity {
	protected Activity mActivity = null;
	protected GLSurfaceView mGLSurfaceView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		mGLSurfaceView = new GLSurfaceView(this);
		mGLSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// Runs again whenever the GL context is recreated, so the native side must be
				// ready to rebuild its GL state more than once.
				nativeInit();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				nativeResize(width, height);
			}

			public void onDrawFrame(GL10 gl) {
				nativeRender();
			}
		});
		setContentView(mGLSurfaceView);

		onModuleManagerInitialize(ModuleManager.getInstance());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the view halts its render thread, so nativeRender is not called while the
		// activity is paused.
		mGLSurfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	/**
	 * Called once the GL view is the content; a subclass adds its modules here.
	 */
	protected void onModuleManagerInitialize(ModuleManager moduleManager) {
	}

	private static native void nativeInit();
	private static native void nativeResize(int width, int height);
	private static native void nativeRender();
}
