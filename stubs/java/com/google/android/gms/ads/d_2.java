// Stand-in for the ad service's ad request: carries nothing, as no ad network is reached.
package com.google.android.gms.ads;

public class d_2 {
}
