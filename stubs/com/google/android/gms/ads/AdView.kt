// Stand-in for Google Mobile Ads' banner AdView. No ad server can be reached here, so every load
// fails with ERROR_CODE_NETWORK_ERROR, reported to the listener on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var adListener: AdListener? = null

    /**
     * Ignores request, unlike the real AdView.
     */
    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR) }
    }
}
