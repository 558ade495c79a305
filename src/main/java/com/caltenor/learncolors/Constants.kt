/*
 * Holds app-wide preference keys, timing values and one shared AdMob listener. When an ad using
 * this listener fails to load, its error code becomes a readable message, is reported to Sentry,
 * then reaches whichever callback was last registered.
 */
package com.caltenor.learncolors

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest

import io.sentry.Sentry

object Constants {

    const val K_RELEASE_APP_VERSION_NAME = "Android_VersionsConfig"
    const val AD_MOB_APP_ID: String = "ca-app-pub-0000000000000000~0000000000"
    const val PLAY_SOUNDS_DELAY = 300L
    const val AUTO_PLAY_INTERVAL = 2000L

    const val K_PREFS_NAME = "LearnColors"
    const val K_PREF_APP_VISITS = "appVisits"
    const val K_PREF_RATE_US = "rateUs"
    const val K_PREF_AD_BANNER = "adBanner"

    /**
     * Holds one receiver at a time: each setAdFailedCallback call replaces it, and passing null
     * stops notifications.
     */
    private var adFailedCallback: AdFailedCallback? = null

    fun setAdFailedCallback(adFailedCallback: AdFailedCallback?) {
        Constants.adFailedCallback = adFailedCallback
    }

    val adListener = object : AdListener() {
        override fun onAdClosed() {}

        override fun onAdFailedToLoad(errorCode: Int) {
            // Four known codes are named in the message; any other code falls to the else branch.
            val error = when (errorCode) {
                AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Ads, onAdFailedToLoad: ERROR_CODE_INTERNAL_ERROR: $errorCode"
                AdRequest.ERROR_CODE_INVALID_REQUEST -> "Ads, onAdFailedToLoad: ERROR_CODE_INVALID_REQUEST: $errorCode"
                AdRequest.ERROR_CODE_NETWORK_ERROR -> "Ads, onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR: $errorCode"
                AdRequest.ERROR_CODE_NO_FILL -> "Ads, onAdFailedToLoad: ERROR_CODE_NO_FILL: $errorCode"
                else -> "Ads, onAdFailedToLoad: $errorCode"
            }
            // Wrapping the text in a new Throwable lets Sentry record it as an exception before
            // the callback runs.
            Sentry.captureException(Throwable("AdUnit, $error"))
            adFailedCallback?.onAdFailedToLoad()
        }

        override fun onAdLeftApplication() {}

        override fun onAdOpened() {}

        override fun onAdLoaded() {}
    }

    interface AdFailedCallback {
        fun onAdFailedToLoad()
    }
}
