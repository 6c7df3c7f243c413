/*
 * Hosts a WebView that shows the bundled index.html, exposes a WebAppInterface to its scripts as
 * "Android", and pushes data back by loading javascript: URLs whose arguments pass through
 * jsString. onCreate sets the view up in a fixed order and posts StartupTask one second later.
 * onActivityResult and onBackPressed forward picked images and back presses to page functions. The
 * "status" preference gates the banner ad, and "back_button" decides whether back goes to the
 * page.
 */
package com.valdero;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class MainActivity extends Activity {

	// These fields are static, so their values outlive a recreated activity in the same process;
	// imagePath goes to the page with both image results.
	static String imagePath = null;
	static String lastPath = null;
	static Uri imageUri;
	AdView adView;

	// Looks up a public method by name and exact parameter types on the object's runtime class, so
	// boolean.class must match a primitive parameter. Any failure, such as a method missing on
	// this device, only prints a stack trace, and the return is always null.
	private static final Object invokeMethod(Object o, String methodName, Class[] parametersType, Object[] parameters)
	{
		try
		{
			Class<? extends Object> webSettingsClass = o.getClass();
			Method method = webSettingsClass.getMethod(methodName, parametersType);
			method.invoke(o, parameters);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// quotes a value as a JavaScript string literal
	static String jsString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {

		WebSettings settings = webView.getSettings();
		String userAgent = "Opera/9.80 (Windows NT 5.1; U; it) Presto/2.7.62 Version/11.00";
		settings.setUserAgentString(userAgent);
		CookieManager.getInstance().setAcceptCookie(true);

		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setDefaultTextEncodingName("UTF-8");
		
		invokeMethod(settings, "setPluginsEnabled", new Class[]{ boolean.class }, new Object[]{ true });
		invokeMethod(settings, "setPluginState", new Class[]{ WebSettings.PluginState.class }, new Object[]{ WebSettings.PluginState.ON });
		invokeMethod(settings, "setPluginsEnabled", new Class[]{ boolean.class }, new Object[]{ true });
		invokeMethod(settings, "setAllowUniversalAccessFromFileURLs", new Class[]{ boolean.class }, new Object[]{ false });
		invokeMethod(settings, "setAllowFileAccessFromFileURLs", new Class[]{ boolean.class }, new Object[]{ false });

		webView.clearHistory();
		
		// clear the cache before loading
		webView.clearFormData();
		webView.clearCache(true);

		webView.setWebChromeClient(new WebChromeHandler(this));
	}
	
	public static byte[] readFileBytes(File file) throws IOException
	{
	    InputStream is = new FileInputStream(file);
	    try {

	        // The buffer is sized from file.length() up front, and the loop stops when the buffer
	        // is full or read returns -1. For example, reads of 4 then 6 bytes fill a 10-byte
	        // file, and if the file shrinks meanwhile the tail stays zero.
	        byte[] b = new byte[(int)file.length()];
	        int offset = 0;
	        int numRead = 0;
	        while (offset < b.length
	                && (numRead=is.read(b, offset, b.length-offset)) >= 0)
	            offset += numRead;

	        return b;
	    } finally {
	        is.close();
	    }
	}

	public String getPreference(String preferenceName){
		SharedPreferences sharedPref = getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// The file name and the key are the same string, and a missing value comes back as "",
		// which fails the checks in onCreate and onBackPressed.
		return sharedPref.getString(preferenceName, "");
	}

	public void handleSharedImage(Intent intent) {
		Uri file = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if (file != null){
			WebView myWebView = (WebView) findViewById(R.id.webView1);
			myWebView.loadUrl("javascript: receiveImageFromOtherApp(" + jsString(file) + ")");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 takes the picked image URI from the result Intent, while request 2 sends the
		// static imageUri instead. Other codes and non-OK results send nothing.
		switch(requestCode) { 
		case 1:
			if(resultCode == RESULT_OK){
				Uri selectedImage = data.getData();
				WebView myWebView = (WebView) findViewById(R.id.webView1);
				myWebView.loadUrl("javascript: getImagePath(" + jsString(selectedImage) + "," + jsString(imagePath) + ")");
			}
			break;

		case 2:
			if(resultCode == RESULT_OK){
				WebView myWebView = (WebView) findViewById(R.id.webView1);
				myWebView.loadUrl("javascript: getImagePath(" + jsString(imageUri) + "," + jsString(imagePath) + ")");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		String status = getPreference("back_button");
		// An empty or missing preference fails this substring test, so back then closes the
		// activity.
		if (status.contains("active")) {
			WebView myWebView = (WebView) findViewById(R.id.webView1);
			myWebView.loadUrl("javascript: onBackPressedStuff()");
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final WebView webView = (WebView) findViewById(R.id.webView1);
		adView = (AdView) findViewById(R.id.adview);
		final String status = getPreference("status");

		// Only the exact value "loggedin" loads an ad; otherwise the AdView gets no request.
		if (status.equals("loggedin")){
			adView.loadAd(new AdRequest.Builder().build());
		}

		// The settings and the chrome client are applied before the interface is added and the
		// page is loaded, so the first load already uses them.
		configureWebView(webView);

		webView.addJavascriptInterface(new WebAppInterface(this, this), "Android");

		webView.loadUrl("file:///android_asset/index.html");

		Handler handler = new Handler();
		handler.postDelayed(new StartupTask(this, webView), 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
