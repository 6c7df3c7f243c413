package com.valdero;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class WebAppInterface {

    Context context;
    final MainActivity activity;

    /**
     * Initiate the activity constructor
     *
     * @param act     Current activity instance
     * @param context Current context instance
     */
    WebAppInterface(MainActivity act, Context context) {
        this.activity = act;
        this.context = context;
    }

    /**
     * Decode the String encoded files and append it to a file
     *
     * @param encoded_file String encoded file
     * @param filename    Filename
     */
    @JavascriptInterface
    public void decodeFile(final String encoded_file, final String filename) {

        byte[] decodedString = Base64.decode(encoded_file, Base64.DEFAULT);
        FileOutputStream os = null;
        try {
            File path = new File(Environment.getExternalStorageDirectory() + "/" + filename);
            if (!isInsideFolder(Environment.getExternalStorageDirectory(), path)) {
                return;
            }
            os = new FileOutputStream(path, true);
            os.write(decodedString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Add a value to specific cookies
     *
     * @param key   Key name
     * @param value Value name
     */
    @JavascriptInterface
    public void setCookie(String key, String value) {

        SharedPreferences prefs = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Get a value from specific cookies
     *
     * @param key Key name
     * @return Cookie value
     */
    @JavascriptInterface
    public String getCookie(String key) {

        SharedPreferences settings = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Delete a cookie value
     *
     * @param key Key name
     */
    @JavascriptInterface
    public void deleteCookie(String key) {

        SharedPreferences settings = activity.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Encode the byte files and return it
     *
     * @param filename Filesystem location, inside the external storage folder
     * @return String encoded file, or null for a file outside that folder
     * @throws IOException
     */
    @JavascriptInterface
    public String encodeFile(final String filename) throws IOException {

        File file = new File(filename);
        if (!isInsideFolder(Environment.getExternalStorageDirectory(), file)) {
            return null;
        }
        return Base64.encodeToString(MainActivity.readFileBytes(file), Base64.NO_WRAP);
    }

    /**
     * Share a text to apps whose package name contains the selection
     *
     * @param selection    Restricted apps
     * @param message_data Message content
     */
    @JavascriptInterface
    public void promote(String selection, String message_data) {

        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent();
                String packageName = info.activityInfo.packageName;
                if (packageName.contains(selection)) {
                    targeted.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    targeted.setAction(Intent.ACTION_SEND);
                    targeted.putExtra(Intent.EXTRA_TEXT, message_data);
                    targeted.setType("text/plain");
                    targeted.setPackage(packageName);
                    targetedShareIntents.add(targeted);
                }
            }
            if (targetedShareIntents.isEmpty()) {
                Toast.makeText(context, "No app found!", Toast.LENGTH_SHORT).show();
            } else {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                        "Share to");

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[]{}));

                activity.startActivity(chooserIntent);
            }
            return;
        }
    }

    /**
     * Share current user profile instantly
     *
     * @param subject Message subject
     */
    @JavascriptInterface
    public void shareProfile(String subject) {

        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        shareIntent.setType("text/plain");

        activity.startActivity(shareIntent);
    }

    /**
     * Copy a text to clipboard
     *
     * @param message_data Message content
     */
    @JavascriptInterface
    public void copyContentText(String message_data) {

        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(message_data, message_data);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Get current copied text
     *
     * @return Message content
     */
    @JavascriptInterface
    public String pasteContentText() {

        String pasteData = "";
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager.hasPrimaryClip()
                && clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
            CharSequence text = item.getText();
            if (text != null) {
                pasteData = text.toString();
            }
        }

        return pasteData;
    }

    /**
     * Open separate browser app with url
     *
     * @param url Filesystem location
     */
    @JavascriptInterface
    public void openBrowser(String url) {

        final Uri webpage = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        activity.startActivity(intent);
    }

    /**
     * Open default gallery app to select an image
     *
     * @param message_data Message content
     */
    @JavascriptInterface
    public void openGalleryApp(String message_data) {

        final Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(gallery, 1);
        MainActivity.imagePath = message_data;
    }

    /**
     * Open default camera app to take an image instantly
     *
     * @param message_data Message content
     */
    @JavascriptInterface
    public void openCameraApp(String message_data) {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        file = new File(file.getAbsolutePath() + File.separator + "browser-photos");
        file.mkdirs();
        MainActivity.lastPath = file.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(MainActivity.lastPath)));
        MainActivity.imageUri = Uri.fromFile(new File(MainActivity.lastPath));
        activity.startActivityForResult(cameraIntent, 2);
        MainActivity.imagePath = message_data;
    }

    /**
     * Open Google Play app and attempt to view this app's profile page
     */
    @JavascriptInterface
    public void openGooglePlayStore() {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.valdero"));
        activity.startActivity(intent);
    }

    /**
     * Get the installed version code of this app
     *
     * @return Version code
     */
    @JavascriptInterface
    public int getCurrentVersion() throws PackageManager.NameNotFoundException {

        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw e;
        }
    }

    /**
     * Show a toast message
     *
     * @param message_data Message content
     */
    @JavascriptInterface
    public void showToast(String message_data) {

        Toast.makeText(context, message_data, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stop valdero application
     */
    @JavascriptInterface
    public void closeApp() {
        activity.finish();
    }

    /**
     * Get current user email
     *
     * @return Email address
     */
    @JavascriptInterface
    public String getEmail() {

        AccountManager accountManager = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
        final Account[] accounts = accountManager.getAccounts();
        String userEmail = null;
        for (Account user : accounts) {
            if (user.type.equalsIgnoreCase("com.google")) {
                userEmail = user.name;
                break;
            }
        }

        return userEmail;
    }

    /**
     * Check if network is available
     *
     * @return true if there is an active network
     */
    @JavascriptInterface
    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        return activeNetworkInfo != null;
    }

    /**
     * Open wireless network settings interface
     */
    @JavascriptInterface
    public void openNetworkSetting() {

        final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * Open location service settings interface
     */
    @JavascriptInterface
    public void openLocationSetting() {

        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * Get user location in JSON format
     *
     * @return JSON data of geolocation
     */
    @JavascriptInterface
    public String getUserLocation() {

        String result = "";
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if ((isGPS || isNetwork)) {

            // First get a network location and then a GPS update to refine it if possible
            if (isNetwork && locationManager != null) {

                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {

                    result = "{" + "\"latitude\":" + location.getLatitude() + "," + "\"longitude\":" + location.getLongitude() + "}";
                }
            }

            if (isGPS && locationManager != null) {

                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {

                    result = "{" + "\"latitude\":" + location.getLatitude() + "," + "\"longitude\":" + location.getLongitude() + "}";
                }
            }

        } else {
            result = "error";
        }

        return result;
    }

    /**
     * Save a Base64 encoded image as PNG in the Valdero folder and add it to the media store
     *
     * @param photo    Base64 encoded image
     * @param filename Filename
     */
    @JavascriptInterface
    public void saveImageFile(String photo, String filename) {

        byte[] encodeByte = Base64.decode(photo, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        File root = new File(Environment.getExternalStorageDirectory() + "/Valdero");

        if (!root.exists()) {
            root.mkdirs();
        }

        String path = Environment.getExternalStorageDirectory().getPath() + "/" + "Valdero";
        File file = new File(path, filename);
        if (!isInsideFolder(new File(path), file)) {
            return;
        }
        FileOutputStream pngFile = null;
        if (file.exists()) {
            file.delete();
        }

        try {
            pngFile = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngFile);
            pngFile.flush();
            pngFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (pngFile != null) {
                try {
                    pngFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        final ContentValues contentValues = new ContentValues(9);
        contentValues.put(MediaStore.Images.ImageColumns.TITLE, filename);
        contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "");
        contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
        contentValues.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
        contentValues.put("_data", file.toString());

        ContentResolver resolver = activity.getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Share a saved photo
     *
     * @param filename Filename
     */
    @JavascriptInterface
    public void sharePhoto(String filename) {

        File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Valdero/" + filename);
        if (!isInsideFolder(new File(Environment.getExternalStorageDirectory().getPath() + "/Valdero"), photoFile)) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
        shareIntent.setType("image/*");
        activity.startActivity(shareIntent);
    }

    /**
     * Hide virtual keyboard
     */
    @JavascriptInterface
    public void hideSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Start notification service
     */
    @JavascriptInterface
    public void startNotificationService() {

        final Intent notification_service = new Intent(context, NotificationService.class);
        final PendingIntent pintent = PendingIntent.getService(context, 0, notification_service, 0);
        final AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 10, pintent);
    }

    /**
     * Stop notification service
     */
    @JavascriptInterface
    public void stopNotificationService() {

        activity.stopService(new Intent(context, NotificationService.class)); // Stop the notification service
        final Intent notification_service = new Intent(context, NotificationService.class);
        final PendingIntent pintent = PendingIntent.getService(context, 0, notification_service, 0);
        final AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pintent);
    }

    /**
     * Check whether a file lies within the given folder
     *
     * @param base Folder
     * @param file File
     * @return true if the file is inside the folder
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hide adview
     */
    @JavascriptInterface
    public void hideAdsBanner() {

        // bridge calls come on a background thread; views change on the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.adView.setVisibility(View.GONE);
                activity.adView.destroy();
            }
        });
    }
}
