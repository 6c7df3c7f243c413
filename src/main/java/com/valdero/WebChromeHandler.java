/*
 * Shows the page's alert() and confirm() calls as native dialogs titled with the calling page's
 * origin, and answers geolocation prompts. Each dialog is non-cancelable, so only its buttons,
 * through the listener classes, resolve the JsResult the page is waiting on.
 */
package com.valdero;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.net.URL;

class WebChromeHandler extends WebChromeClient {
	
	public WebChromeHandler(MainActivity activity) {
		this.activity = activity;
	}
	
	final MainActivity activity;
	
	// returns the scheme and host of the given URL, or the file path for file URLs without a host
	@SuppressLint("NewApi")
	private String originOf(String url)
	{
		String origin = url;

		try {
			URL aURL = new URL(url);
			String host = aURL.getHost();

			if (host != null && !host.isEmpty()) {
				origin = aURL.getProtocol() + "://" + host;
			}
			else if (origin.startsWith("file:")) {
				String file = aURL.getFile();
				if (file != null && !file.isEmpty()) {
					origin = file;
				}
			}
		}
		catch (Exception ex) {
		}

		return origin;
	}

	/**
	 * The final false means the grant is not retained, so each later request prompts again.
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// grant geolocation to the app's own file page only
		callback.invoke(origin, origin.startsWith("file://"), false);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		String origin = originOf(url);

		new AlertDialog.Builder(activity)
		.setTitle(origin)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok,
				new AlertClickListener(this, result))
				.setCancelable(false)
				.create()
				.show();
		// Returning true tells WebView this dialog handles the call, so the page stays blocked
		// until a listener resolves the result.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		String origin = originOf(url);

		new AlertDialog.Builder(activity)
		.setTitle(origin)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok,
				new ConfirmOkListener(this, result))
				.setNegativeButton(android.R.string.cancel,
						new ConfirmCancelListener(this, result))
						.setCancelable(false)
						.create()
						.show();
		return true;
	}
}
