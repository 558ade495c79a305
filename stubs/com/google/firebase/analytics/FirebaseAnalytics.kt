// Stand-in for Firebase Analytics: writes each event and its parameters to Logcat.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name $params")
    }

    companion object {
        /**
         * Unlike Firebase's singleton, each call returns a new instance.
         */
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
