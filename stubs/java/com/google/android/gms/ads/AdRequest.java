// Stand-in for the ad service's ad request: carries nothing, as no ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {

	// Stand-in for the ad service's ad request builder.
	public static final class Builder {

		/** Builds the request. */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
