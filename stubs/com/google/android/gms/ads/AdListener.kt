// Stand-in for Google Mobile Ads' AdListener (no ad service here): the callbacks an AdView reports to.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdLeftApplication() {}
    open fun onAdOpened() {}
    open fun onAdLoaded() {}
}
