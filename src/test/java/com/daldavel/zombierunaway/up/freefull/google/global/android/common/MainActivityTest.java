/*
 * Runs MainActivity through Robolectric to check what its startup wires together: the hub's app
 * id, the GL view as content, the push receiver's lifetime, the install check and the push flow.
 * GCM messages are faked as RECEIVE broadcasts whose category is the app's package, which matches
 * the filter Push registers.
 */
package com.daldavel.zombierunaway.up.freefull.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.daldavel.hub.activity.HubConstant;
import com.daldavel.module.ModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent gcmMessage(String message) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message);
	}

	@Test
	public void startsAndQuits() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Creating the activity sets the hub app id to the package name.
		assertEquals(app.getPackageName(), HubConstant.APPID);
		assertTrue(shadowOf(activity).getContentView() instanceof GLSurfaceView);
		assertFalse(activity.isFinishing());
		// The push receiver exists only between creation and destroy, which unregisters it.
		assertTrue(shadowOf(app).hasReceiverForIntent(gcmMessage("")));

		controller.destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(gcmMessage("")));
	}

	@Test
	public void crackedBuildFinishesOnlyWhenExitIsOn() {
		MainActivity cracked = Robolectric.buildActivity(MainActivity.class).setup().get();
		ModuleManager moduleManager = ModuleManager.getInstance();
		moduleManager.setExitAppIfCracked(true);
		// The singleton holds the activity just built, whose installer is not yet set, so the
		// check finishes it. The flag is set again each time because the singleton keeps the last
		// value it was given.
		moduleManager.onActivityCreated();
		assertTrue(cracked.isFinishing());

		// With Google Play's package recorded as installer, the same check leaves the next
		// activity running.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		MainActivity fromPlay = Robolectric.buildActivity(MainActivity.class).setup().get();
		moduleManager.setExitAppIfCracked(true);
		moduleManager.onActivityCreated();
		assertFalse(fromPlay.isFinishing());
	}

	@Test
	public void pushShowsMessagesWhileTheGameRuns() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The Push constructor's register request appears as a started service addressed to Google
		// Play services.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gms", register.getPackage());

		app.sendBroadcast(gcmMessage("zombies are coming"));
		// The broadcast reaches the receiver only once the main looper idles, and its message
		// becomes the text of the single notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("zombies are coming",
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

		controller.destroy();
		app.sendBroadcast(gcmMessage("after quitting"));
		shadowOf(Looper.getMainLooper()).idle();
		// After destroy no receiver is left, so the second message adds nothing and the count
		// stays 1.
		assertEquals(1, shadowOf(notifications).size());
	}
}
