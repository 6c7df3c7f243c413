/*
 * Runs NotificationService against a loopback HTTP server. The bridge's alarm starts the service,
 * and a fetch task queries the server with the user's preferences. From the reply the service
 * posts one notification per item, with a fixed id per type, and adds to the unread counters. A
 * later poll follows without another alarm. Failed connections and bodies that are not JSON end
 * the fetch, and a tapped notification opens MainActivity with its data. AsyncTask work runs
 * inline, so idling the main looper completes each fetch.
 */
package com.valdero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * The query string of every request, in arrival order.
     */
    private final List<String> queries = new ArrayList<>();
    private HttpServer server;

    @Before
    public void runTasksInPlace() {
        // Background work runs on the calling thread, so each fetch is done once the looper is
        // idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    // a loopback server answering the fetches with the bodies in turn; returns its address
    private String serve(String... bodies) throws IOException {
        // Port 0 picks a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/valdero/files/notification.php", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // The nth request gets the nth body, and later requests repeat the last one. For
            // example, with two bodies the third request gets min(3, 2) - 1 = index 1.
            byte[] body = bodies[Math.min(queries.size(), bodies.length) - 1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Returned as host:port, the form the "server" preference holds.
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private static String body(String... types) {
        StringBuilder items = new StringBuilder();
        for (String type : types) {
            // Items are separated by commas only, each built with the same fields and only its
            // type changed.
            items.append(items.length() == 0 ? "" : ",").append("{\"username\":\"ana\",\"uid\":\"7\",\"photo_id\":\"42\",\"avatar\":\"")
                    .append(WebAppInterfaceTest.PNG).append("\",\"ntype\":\"").append(type).append("\",\"content\":\"nice\"}");
        }
        // amount is the item count as a string; nine types give "9".
        return "{\"data\":[" + items + "],\"amount\":\"" + types.length + "\"}";
    }

    private static String preference(String name) {
        // Reads the same per-name store as NotificationService.getPreference, so a missing value
        // reads as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
    }

    private static void setPreference(String name, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(name, value).commit();
    }

    private static NotificationService start(Intent intent) {
        // startCommand(0, 1) calls onStartCommand; idling then delivers the task's result on the
        // main thread.
        NotificationService service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    @Test
    public void alarmStartsTheServiceWhichPostsEachTypeOfNotification() throws Exception {
        MainActivity activity = MainActivityTest.launch(null);
        WebAppInterface bridge = MainActivityTest.bridge(activity);
        bridge.setCookie("server", serve(body("comment", "mention", "request", "follow", "like", "accept", "tag", "caption", "message")));
        bridge.setCookie("user_id", "5");
        bridge.setCookie("token", "t0k");
        // Schedules a repeating alarm whose PendingIntent starts the service.
        bridge.startNotificationService();

        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every 10000 ms.
        assertEquals(10000, alarm.interval);
        // Replays what the alarm would fire: its saved intent.
        NotificationService service = start(shadowOf(alarm.operation).getSavedIntent());

        // new_notif_amount is still empty before the first poll; user_id and token come from the
        // cookies set above.
        assertEquals("new_notif_amount=&user_id=5&token=t0k", queries.get(0));
        // The task clears the flag once it finishes.
        assertFalse(service.isFetching);
        // Each row is the id, the text and the tap data. caption posts under id 16 but its data
        // names type tag, and message uses id 17.
        String[][] expected = {
                {"1", "ana mengomentari 'nice'", "{'type':'comment','photo_id':'42'}"},
                {"2", "ana menyebut Anda dalam sebuah komentar. 'nice'", "{'type':'mention','photo_id':'42'}"},
                {"3", "ana meminta untuk mengikuti Anda.", "{'type':'request'}"},
                {"4", "ana sekarang mulai mengikuti Anda.", "{'type':'follow','username':'ana','uid':'7'}"},
                {"5", "ana menyukai foto Anda.", "{'type':'like','photo_id':'42'}"},
                {"6", "ana menerima permintaan Anda untuk mengikutinya.", "{'type':'accept','username':'ana','uid':'7'}"},
                {"7", "ana menandai Anda dalam sebuah foto.", "{'type':'tag','photo_id':'42'}"},
                {"16", "ana menandai Anda dalam sebuah caption foto. 'nice'", "{'type':'tag','photo_id':'42'}"},
                {"17", "ana mengirim pesan 'nice'", "{'type':'message','username':'ana','uid':'7'}"}};
        assertEquals(expected.length, notifications().size());
        for (String[] row : expected) {
            Notification notification = notifications().getNotification(Integer.parseInt(row[0]));
            assertEquals("Valdero", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(row[1], notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(row[1], notification.tickerText);
            // The avatar decodes from the PNG, so every notification has a large icon.
            assertNotNull(notification.getLargeIcon());
            assertEquals(row[2], shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("data"));
        }

        bridge.stopNotificationService();
        // Stopping removes the scheduled alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void unreadCountAddsUpOverPolls() throws Exception {
        // The first poll gets like and follow; every later poll gets the one message.
        setPreference("server", serve(body("like", "follow"), body("message")));
        start(null);
        // Two items give "2". With no message item, the message counter is still unset.
        assertEquals("2", preference("new_notif_amount"));
        assertEquals("", preference("new_notif_message_amount"));

        // Ten seconds later a second poll has run without the test firing an alarm.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(2, queries.size());
        // The total goes from 2 to 3 with one more item. The message counter goes from "" to "1".
        assertEquals("3", preference("new_notif_amount"));
        assertEquals("1", preference("new_notif_message_amount"));
    }

    @Test
    public void unreachableServerOrBadBodyEndsTheFetch() throws Exception {
        // The socket is bound and then closed by try-with-resources, so its port refuses
        // connections.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            setPreference("server", "127.0.0.1:" + closed.getLocalPort());
        }
        NotificationService service = start(null);
        // A failed connection still clears the flag.
        assertFalse(service.isFetching);

        setPreference("server", serve("<html>busy</html>"));
        // A body that is not JSON is fetched once and then dropped: the flag is cleared and
        // nothing is posted.
        service.onStartCommand(null, 0, 2);
        assertEquals(1, queries.size());
        assertFalse(service.isFetching);
        assertEquals(0, notifications().size());

        service.isFetching = true; // a fetch under way: the next alarm starts none
        service.onStartCommand(null, 0, 3);
        // A call made while a fetch is under way sends no request.
        assertEquals(1, queries.size());
    }

    @Test
    public void tappingANotificationOpensThePageWithItsData() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image data, no bitmap
        // Emptying the avatar leaves nothing to decode, so prepareAvatar gets null and returns no
        // icon.
        setPreference("server", serve(body("follow").replace(WebAppInterfaceTest.PNG, "")));
        start(null);
        Notification notification = notifications().getNotification(4);
        assertNull(notification.getLargeIcon());
        // setAutoCancel sets this flag, so a tap removes the notification.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Launching with the tap's intent hands its "data" extra to the page's notif_data.
        MainActivity activity = MainActivityTest.launch(tap);
        assertEquals("javascript: notif_data(" + MainActivity.jsString("{'type':'follow','username':'ana','uid':'7'}") + ")",
                MainActivityTest.page(activity).getLastLoadedUrl());
    }
}
