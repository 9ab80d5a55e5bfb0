/*
 * The constructor sends a register request to Google Play services. It also registers one receiver
 * for both the registration reply and incoming messages, limited to this package's category and to
 * senders holding the C2D_MESSAGE permission. The receiver logs a registration id and turns any
 * other broadcast's message extra into a notification. destroy must be called to unregister the
 * receiver, and after that no further notifications appear.
 */
package com.daldavel.module.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.daldavel.DaldaVelAndroid.Manifest;

/**
 * Google Cloud Messaging: asks for a registration, and shows each message received while the game
 * runs as a notification that opens the game.
 */
public class Push {
	private static final String TAG = "Push";
	private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String GOOGLE_SERVICES = "com.google.android.gms";
	/** The project number of the game's GCM project. */
	private static final String SENDER_ID = "000000000000";

	private final Activity mActivity;
	/**
	 * Incremented before each notify, so ids run 1, 2, 3 and a new notification never replaces an
	 * earlier one from this object.
	 */
	private int mNotificationId = 0;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (REGISTRATION.equals(intent.getAction())) {
				Log.i(TAG, "registration_id = " + intent.getStringExtra("registration_id"));
			} else {
				showNotification(intent.getStringExtra("message"));
			}
		}
	};

	public Push(Activity activity) {
		mActivity = activity;

		Intent register = new Intent(REGISTER);
		register.setPackage(GOOGLE_SERVICES);
		// The register service reads this PendingIntent to learn which app is registering.
		register.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), 0));
		register.putExtra("sender", SENDER_ID);
		activity.startService(register);

		IntentFilter filter = new IntentFilter(REGISTRATION);
		filter.addAction(RECEIVE);
		filter.addCategory(activity.getPackageName());
		activity.registerReceiver(mReceiver, filter, Manifest.permission.C2D_MESSAGE, null);
	}

	public void destroy() {
		mActivity.unregisterReceiver(mReceiver);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(String message) {
		// The intent targets the running activity's own class, so tapping the notification returns
		// to the game, and auto-cancel removes the notification.
		Intent game = new Intent(mActivity, mActivity.getClass());
		Notification notification = new Notification.Builder(mActivity)
				.setSmallIcon(mActivity.getApplicationInfo().icon)
				.setContentTitle(mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()))
				.setContentText(message)
				.setContentIntent(PendingIntent.getActivity(mActivity, 0, game, 0))
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(++mNotificationId, notification);
	}
}
