/*
 * Runs once on the main thread, one second after onCreate, passing the launch Intent's "data"
 * extra and any shared image into the loaded page.
 */
package com.valdero;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

class StartupTask implements Runnable {
	final MainActivity activity;
	private final WebView webView;
	
	StartupTask(MainActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
	
	@Override
	public void run() {
				Bundle extras = activity.getIntent().getExtras();
				if (extras != null) {
					// A missing "data" key still calls notif_data, passing the string "null".
					String data = extras.getString("data");
					webView.loadUrl("javascript: notif_data(" + MainActivity.jsString(data) + ")");
				}
				
				Intent intent = activity.getIntent();
				String action = intent.getAction();
				String type = intent.getType();
				// Only ACTION_SEND with an image MIME type is forwarded; a null type is skipped.
				if (Intent.ACTION_SEND.equals(action) && type != null) {
					if (type.startsWith("image/")) {
						activity.handleSharedImage(intent);
					}
				}
	}
}
