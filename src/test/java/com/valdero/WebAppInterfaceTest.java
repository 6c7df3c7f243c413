/*
 * Exercises WebAppInterface on a freshly launched MainActivity. Cookies are the app's per-name
 * preferences. Base64 file decoding appends and encoding reads, but only inside external storage,
 * and names with ".." are refused. The tests also cover the clipboard, the intents the bridge
 * starts, location as JSON, saving a PNG with a media row, and device facts and window actions.
 */
package com.valdero;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
	// a 2x2 PNG
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4o6QERAwQCgAgdgRBhNis/gAAAABJRU5ErkJggg==";

	private MainActivity activity;
	private WebAppInterface bridge;

	@Before
	public void launch() {
		// Every test gets a new activity and the bridge it registered.
		activity = MainActivityTest.launch(null);
		bridge = MainActivityTest.bridge(activity);
	}

	private static String base64(String text) {
		// ISO_8859_1 maps each character to one byte, so the text round-trips exactly. NO_WRAP
		// keeps line breaks out, so encodeFile's result can be compared.
		return Base64.encodeToString(text.getBytes(ISO_8859_1), Base64.NO_WRAP);
	}

	@Test
	public void cookiesAreThePreferencesTheAppReads() {
		bridge.setCookie("back_button", "active");
		assertEquals("active", bridge.getCookie("back_button"));
		// The activity reads the same value the page wrote.
		assertEquals("active", activity.getPreference("back_button"));

		bridge.deleteCookie("back_button");
		// A deleted cookie reads as "", the same as one never set.
		assertEquals("", bridge.getCookie("back_button"));
	}

	@Test
	public void filesAreDecodedAppendedAndEncodedInsideStorageOnly() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		bridge.decodeFile(base64("abc"), "notes.txt");
		// A second decode into the same name appends, so "abc" then "def" give "abcdef".
		bridge.decodeFile(base64("def"), "notes.txt");
		assertEquals(base64("abcdef"), bridge.encodeFile(new File(storage, "notes.txt").getPath()));
		File privateFile = new File(activity.getFilesDir(), "secret.txt");
		Files.write(privateFile.toPath(), "key".getBytes());
		// A file outside external storage is not encoded and gives null.
		assertNull(bridge.encodeFile(privateFile.getPath()));

		// A name that climbs out of storage is refused, so nothing is written in storage's parent.
		bridge.decodeFile(base64("x"), "../escape.txt");
		assertFalse(new File(storage.getParentFile(), "escape.txt").exists());
	}

	@Test
	public void clipboardCopiesAndPastes() {
		// An empty clipboard pastes as "".
		assertEquals("", bridge.pasteContentText());
		bridge.copyContentText("see you at 8");
		assertEquals("see you at 8", bridge.pasteContentText());
	}

	@Test
	public void intentsAreStarted() {
		ShadowActivity shadow = shadowOf(activity);

		bridge.shareProfile("my profile");
		assertEquals("my profile", shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		bridge.openBrowser("http://example.com/");
		assertEquals(Uri.parse("http://example.com/"), shadow.getNextStartedActivity().getData());
		bridge.openGooglePlayStore();
		assertEquals(Uri.parse("market://details?id=com.valdero"), shadow.getNextStartedActivity().getData());
		bridge.openNetworkSetting();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadow.getNextStartedActivity().getAction());
		bridge.openLocationSetting();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());

		bridge.sharePhoto("cat.png");
		Uri photo = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
		// The photo is resolved under the Valdero folder of external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Valdero/cat.png").getPath(), photo.getPath());
		bridge.sharePhoto("../cat.png");
		// A name with ".." starts nothing.
		assertNull(shadow.getNextStartedActivity());

		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "org.example.chat";
		chat.activityInfo.name = "org.example.chat.Share";
		// Registers one app that answers plain-text sends, so promote has something to resolve.
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
		// The resolved app's intent is wrapped in a chooser, with the text as its extra.
		bridge.promote("chat", "join me");
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("org.example.chat", target.getPackage());
		assertEquals("join me", target.getStringExtra(Intent.EXTRA_TEXT));

		// With no resolved app matching, nothing starts and a toast is shown instead.
		bridge.promote("mail", "join me");
		assertNull(shadow.getNextStartedActivity());
		assertEquals("No app found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationIsJsonOrErrorWithNoProviderOn() {
		// The permission is granted, so only provider state decides the answer.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = activity.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off, the answer is "error".
		assertEquals("error", bridge.getUserLocation());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-6.2);
		fix.setLongitude(106.8);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The last known GPS fix is returned as a JSON object with latitude and longitude.
		assertEquals("{\"latitude\":-6.2,\"longitude\":106.8}", bridge.getUserLocation());
	}

	@Test
	public void savedImageIsAPngWithAMediaStoreRow() throws Exception {
		// The provider instance is returned, so its rows can be inspected.
		MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		bridge.saveImageFile(PNG, "cat.png");

		File saved = new File(Environment.getExternalStorageDirectory(), "Valdero/cat.png");
		// The first four bytes are the PNG signature, showing the file holds the decoded image.
		assertEquals("\u0089PNG", new String(Files.readAllBytes(saved.toPath()), 0, 4, ISO_8859_1));
		// The row records the saved path under "_data" and the file name as the title.
		assertEquals(saved.toString(), media.rows.get(0).getAsString("_data"));
		assertEquals("cat.png", media.rows.get(0).getAsString(MediaStore.Images.ImageColumns.TITLE));

		bridge.saveImageFile(PNG, "../cat.png");
		// A refused name adds no row.
		assertEquals(1, media.rows.size());
	}

	@Test
	public void deviceFactsAndWindowActions() throws Exception {
		assertEquals(3, bridge.getCurrentVersion());

		bridge.showToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// With no accounts there is no email.
		assertNull(bridge.getEmail());
		shadowOf(AccountManager.get(activity)).addAccount(new Account("ana@example.org", "org.example"));
		shadowOf(AccountManager.get(activity)).addAccount(new Account("ana@gmail.com", "com.google"));
		// Only the account of the com.google type is returned, not the first one added.
		assertEquals("ana@gmail.com", bridge.getEmail());

		assertTrue(bridge.isNetworkAvailable());
		// With no active network, availability is false.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(bridge.isNetworkAvailable());

		View page = activity.findViewById(R.id.webView1);
		// The page gets focus and the keyboard is shown first, so hiding has something to change.
		shadowOf(activity).setCurrentFocus(page);
		InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
		keyboard.showSoftInput(page, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		bridge.hideSoftKeyboard();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		// closeApp finishes the activity.
		bridge.closeApp();
		assertTrue(activity.isFinishing());
	}
}
