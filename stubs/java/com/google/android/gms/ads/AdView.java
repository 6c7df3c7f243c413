// Stand-in for the ad service's banner view: no ad network is reached and no ad is shown;
// it only keeps the request it was asked to load until it is ended.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/** The request being served, or null when none is loaded or the banner was ended. */
	public AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads the banner for the given request. */
	public void loadAd(AdRequest adRequest) {
		request = adRequest;
	}

	/** Ends the banner. */
	public void destroy() {
		request = null;
	}
}
