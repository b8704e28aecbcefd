// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: no network,
// every load succeeds, and showing an ad only logs it.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
