package com.valdero;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The start, run by name (mvn -B -q test -Dtest=StartApp): Robolectric launches MainActivity as
// Android does, runs past the 1 s StartupTask and prints what the WebView loaded. Given
// -Dserver=HOST:PORT -Duser_id=U -Dtoken=T, it then does what the page does for notifications
// (setCookie, startNotificationService), fires the alarm, prints what was posted, and polls again.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = MainActivityTest.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		System.out.println("Loaded: " + MainActivityTest.page(activity).getLastLoadedUrl());
		System.out.println(new String(activity.getAssets().open("index.html").readAllBytes(), UTF_8));

		String server = System.getProperty("server");
		if (server == null) {
			return;
		}
		WebAppInterface bridge = MainActivityTest.bridge(activity);
		bridge.setCookie("server", server);
		bridge.setCookie("user_id", System.getProperty("user_id", ""));
		bridge.setCookie("token", System.getProperty("token", ""));
		bridge.startNotificationService();

		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PendingIntent alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
		Robolectric.buildService(NotificationService.class, shadowOf(alarm).getSavedIntent()).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		ShadowNotificationManager posted = shadowOf(manager);
		for (Notification notification : posted.getAllNotifications()) {
			System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TEXT)
					+ "  data=" + shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("data"));
		}
		System.out.println("Unread: " + bridge.getCookie("new_notif_amount"));

		manager.cancelAll();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		System.out.println("Posted on the next poll: " + posted.size() + "; unread: " + bridge.getCookie("new_notif_amount"));
	}
}
