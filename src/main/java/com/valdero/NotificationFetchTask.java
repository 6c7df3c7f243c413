/*
 * Polls the server for new notifications on a background thread, shows each returned item as a
 * system notification through the service, and adds the server's reported amount to a stored
 * unread count. doInBackground runs fetchNotifications, and onPostExecute on the main thread hands
 * the response to scheduleRetry. scheduleRetry posts a FetchRetryRunnable that starts a new task
 * for the same service ten seconds later, so each completed fetch schedules the next. Server
 * address, user id and token are read from the service's preferences, and service.isFetching is
 * cleared when a fetch ends.
 */
package com.valdero;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask, so parameters and result travel as Object and are cast back in the overrides.
 */
class NotificationFetchTask extends AsyncTask {
    final NotificationService service;

    @Override
    protected void onPostExecute(Object result) {
        // The result is the response string returned by fetchNotifications.
        scheduleRetry((String) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // FetchRetryRunnable passes an empty String[] to execute, and varargs hands that array
        // through unchanged, so the cast holds.
        return fetchNotifications((String[]) params);
    }

    NotificationFetchTask(NotificationService service) {
        this.service = service;
    }

    /**
     * Returns the raw response body, or the empty string if reading failed before the body was
     * complete; params is not read.
     */
    protected String fetchNotifications(String[] params) {
        String response = "";
        URL url;
        try {
            // An empty server preference falls back to a fixed host.
            String server = service.getPreference("server");
            // The query sends user_id and token from preferences, and new_notif_amount is sent
            // with an empty value.
            url = new URL("http://" + (server.equals("") ? "203.0.113.10" : server) + "/valdero/files/notification.php?new_notif_amount=&user_id="
                    + service.getPreference("user_id") + "&token=" + service.getPreference("token"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Five-second connect and read timeouts limit how long one poll can block the
            // background thread.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent",
                    "Opera/9.80 (Windows NT 5.1; U; it) Presto/2.7.62 Version/11.00");
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line;
            // readLine drops line breaks, so the body is joined into one line, which does not
            // change the JSON.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            response = buffer.toString();

            String message = "";
            int notificationId = 0;
            String data = null;
            JSONObject json = new JSONObject(response);
            // The "data" field's text is parsed as an array; a missing key or bad JSON throws
            // JSONException, which is caught below.
            JSONArray items = new JSONArray(json.getString("data"));
            // With an empty array, neither notifications nor the stored count change.
            if (items.length() != 0) {
                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.getJSONObject(index);
                    String username = item.getString("username");
                    String uid = item.getString("uid");
                    String photoId = item.getString("photo_id");
                    byte[] avatarBytes = Base64.decode(item.getString("avatar"), Base64.DEFAULT);
                    // decodeByteArray returns null when the Base64 bytes are not a decodable
                    // image.
                    Bitmap avatar = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
                    Bitmap largeIcon = service.prepareAvatar(avatar);
                    String type = item.getString("ntype");
                    String content = item.getString("content");
                    // Each known type sets the message, a fixed notification id and a small data
                    // payload; "caption" reuses the "tag" payload but has its own id, 16.
                    if (type.equals("comment")) {
                        message = username + " mengomentari '" + content + "'";
                        notificationId = 1;
                        data = "{'type':'comment','photo_id':'" + photoId + "'}";
                    } else if (type.equals("mention")) {
                        message = username + " menyebut Anda dalam sebuah komentar. '" + content + "'";
                        notificationId = 2;
                        data = "{'type':'mention','photo_id':'" + photoId + "'}";
                    } else if (type.equals("request")) {
                        message = username + " meminta untuk mengikuti Anda.";
                        notificationId = 3;
                        data = "{'type':'request'}";
                    } else if (type.equals("follow")) {
                        message = username + " sekarang mulai mengikuti Anda.";
                        notificationId = 4;
                        data = "{'type':'follow','username':'" + username + "','uid':'" + uid + "'}";
                    } else if (type.equals("like")) {
                        message = username + " menyukai foto Anda.";
                        notificationId = 5;
                        data = "{'type':'like','photo_id':'" + photoId + "'}";
                    } else if (type.equals("accept")) {
                        message = username + " menerima permintaan Anda untuk mengikutinya.";
                        notificationId = 6;
                        data = "{'type':'accept','username':'" + username + "','uid':'" + uid + "'}";
                    } else if (type.equals("tag")) {
                        message = username + " menandai Anda dalam sebuah foto.";
                        notificationId = 7;
                        data = "{'type':'tag','photo_id':'" + photoId + "'}";
                    } else if (type.equals("caption")) {
                        message = username + " menandai Anda dalam sebuah caption foto. '" + content + "'";
                        notificationId = 16;
                        data = "{'type':'tag','photo_id':'" + photoId + "'}";
                    } else if (type.equals("message")) {
                        message = username + " mengirim pesan '" + content + "'";
                        notificationId = 17;
                        data = "{'type':'message','username':'" + username + "','uid':'" + uid + "'}";
                        // Message items also set a separate new-message flag preference to "1".
                        service.setPreference("new_notif_message_amount", "1");
                    } else {
                        // Unknown types show nothing, yet the server's amount below still counts
                        // them.
                        continue;
                    }
                    service.showNotification(data, message, largeIcon, message, "Valdero", notificationId);
                }
                // Add the new amount to the stored unread count
                String storedAmount = service.getPreference("new_notif_amount");
                // An empty stored count is treated as 0; for example, stored "3" plus a server
                // amount of "2" stores "5".
                int amount = (!storedAmount.equals("") ? Integer.parseInt(storedAmount) : 0)
                        + Integer.parseInt(json.getString("amount"));
                service.setPreference("new_notif_amount", String.valueOf(amount));
                service.isFetching = false;
            }
            reader.close();
            return response;
        } catch (IOException e) {
            // The response may still be empty here, since the failure can happen before the body
            // is assigned.
            e.printStackTrace();
            service.isFetching = false;
            return response;
        } catch (JSONException e) {
            // The body was read in full by this point, so it is returned unchanged.
            e.printStackTrace();
            service.isFetching = false;
            return response;
        } finally {
            // The finally block runs on every path, so the connection is released and isFetching
            // is cleared after any outcome.
            connection.disconnect();
            service.isFetching = false;
        }
    }

    // Poll again after 10 seconds
    protected void scheduleRetry(String result) {
        // Handler() binds to the calling thread's looper, which is the main thread here, so the
        // next execute also starts from the main thread.
        new Handler().postDelayed(new FetchRetryRunnable(this), 10000);
        super.onPostExecute(result);
    }
}
