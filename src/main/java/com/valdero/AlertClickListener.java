/*
 * Button handler for the alert dialog built by WebChromeHandler.onJsAlert.
 */
package com.valdero;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertClickListener implements DialogInterface.OnClickListener {
	final WebChromeHandler owner;
	private final JsResult result;
	
	AlertClickListener(WebChromeHandler owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming releases the page's waiting alert() call, and the button index is ignored.
		result.confirm();
	}
}
