/*
 * Drives MainActivity under Robolectric and inspects its WebView, its "Android" bridge and its
 * WebChromeHandler. The tests cover page loading, an ad that loads only for a logged-in status and
 * can be hidden, shared images, the back key, gallery and camera results, and page dialogs. The
 * static helpers launch, page and bridge are shared with the other test classes. Preferences set
 * through the bridge carry over into later launches in the same test.
 */
package com.valdero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// launches MainActivity as Android does and runs past the 1 s StartupTask
	static MainActivity launch(Intent intent) {
		// setup() takes the activity through create, start and resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Advances the paused main looper by one second, running every task posted with a delay of
		// up to that long.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return activity;
	}

	static ShadowWebView page(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView1));
	}

	// the bridge that MainActivity registers as "Android"
	static WebAppInterface bridge(Activity activity) {
		return (WebAppInterface) page(activity).getJavascriptInterface("Android");
	}

	@Test
	public void startLoadsThePageWithTheBridge() {
		MainActivity activity = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		WebView webView = activity.findViewById(R.id.webView1);

		assertEquals("file:///android_asset/index.html", page(activity).getLastLoadedUrl());
		assertNotNull(bridge(activity));
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// A page loaded from a file URL may not read other files or other origins.
		assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
		assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
		assertTrue(page(activity).getWebChromeClient() instanceof WebChromeHandler);
	}

	@Test
	public void adLoadsOnlyWhenLoggedInAndHides() throws Exception {
		// With no "status" preference stored, no ad request is made.
		MainActivity guest = launch(null);
		assertNull(guest.adView.request);

		// The preference is written now and read at the next launch, so only the second activity
		// requests an ad.
		bridge(guest).setCookie("status", "loggedin");
		MainActivity member = launch(null);
		assertNotNull(member.adView.request);

		// the page calls the bridge on a background thread
		Thread pageThread = new Thread(bridge(member)::hideAdsBanner);
		pageThread.start();
		pageThread.join();
		// Runs whatever the background call posted to the main thread before the view is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, member.adView.getVisibility());
		// Hiding also drops the ad's request, not just its visibility.
		assertNull(member.adView.request);
	}

	@Test
	public void sharedImageReachesThePage() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/1"));

		// The shared stream Uri reaches the page as a javascript: URL, quoted by jsString.
		assertEquals("javascript: receiveImageFromOtherApp(" + MainActivity.jsString(send.getParcelableExtra(Intent.EXTRA_STREAM)) + ")",
				page(launch(send)).getLastLoadedUrl());
	}

	@Test
	public void backKeyGoesToThePageOnlyWhenActive() {
		MainActivity plain = launch(null);
		// Without the back_button preference, back behaves normally and finishes the activity.
		plain.onBackPressed();
		assertTrue(plain.isFinishing());

		MainActivity active = launch(null);
		// Set after launch, so the value is read when back is pressed, not at start.
		bridge(active).setCookie("back_button", "active");
		active.onBackPressed();
		assertFalse(active.isFinishing());
		// With the preference active, the page's handler is called instead of finishing.
		assertEquals("javascript: onBackPressedStuff()", page(active).getLastLoadedUrl());
	}

	@Test
	public void galleryAndCameraResultsReachThePage() {
		// Routes the media calls made by the camera path to the test MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity activity = launch(null);
		ShadowActivity shadow = shadowOf(activity);

		bridge(activity).openGalleryApp("avatar");
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		// Gallery requests use code 1 and camera requests use code 2; the result is routed by this
		// code.
		assertEquals(1, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/7");
		// The picked Uri goes to the page together with the name passed to openGalleryApp.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("javascript: getImagePath(" + MainActivity.jsString(picked) + ",\"avatar\")",
				page(activity).getLastLoadedUrl());

		bridge(activity).openCameraApp("cover");
		ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
		assertEquals(2, capture.requestCode);
		// The camera result carries no data, so the page gets the file kept in
		// MainActivity.lastPath, as a file Uri.
		Uri photo = Uri.fromFile(new File(MainActivity.lastPath));
		assertTrue(photo.getPath().endsWith(".jpg"));
		shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertEquals("javascript: getImagePath(" + MainActivity.jsString(photo) + ",\"cover\")",
				page(activity).getLastLoadedUrl());
	}

	@Test
	public void pageDialogsAnswerTheirResults() {
		MainActivity activity = launch(null);
		WebChromeHandler chrome = (WebChromeHandler) page(activity).getWebChromeClient();
		List<Boolean> answers = new ArrayList<>();
		// Records the result value of each dialog that completes.
		JsResult.ResultReceiver receiver = result -> answers.add(result.getResult());

		chrome.onJsAlert(null, "file:///android_asset/index.html", "Saved", new JsResult(receiver));
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// For a file URL the title is its path alone; for an http URL, as the confirm below shows,
		// it is scheme and host without the path.
		assertEquals("/android_asset/index.html", shadowOf(alert).getTitle());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clicking posts the result; idling delivers it before the next dialog.
		ShadowLooper.idleMainLooper();

		chrome.onJsConfirm(null, "http://example.com/page", "Delete?", new JsResult(receiver));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("http://example.com", shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		JsResult cancelled = new JsResult(receiver);
		// This confirm is declined, and is checked through its shadow as cancelled.
		chrome.onJsConfirm(null, "http://example.com/page", "Delete?", cancelled);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		ShadowLooper.idleMainLooper();
		List<Boolean> granted = new ArrayList<>();
		// Geolocation is allowed for the file origin and refused for the http origin.
		chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> granted.add(allow));
		chrome.onGeolocationPermissionsShowPrompt("http://example.com", (origin, allow, retain) -> granted.add(allow));

		// Holds the alert's and the accepted confirm's results.
		assertEquals(List.of(true, true), answers);
		assertTrue(shadowOf(cancelled).wasCancelled());
		assertEquals(List.of(true, false), granted);
	}
}
