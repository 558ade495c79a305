/*
 * Wraps Firebase Analytics in one process-wide instance. init must run before any getInstance
 * call. After that, callers log button presses under one event name and other statistics under
 * another, each with a small Bundle of parameters.
 */
package com.caltenor.learncolors.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Manager for Firebase Analytics
 */
class CustomAnalyticsManager(context: Context) {

    companion object {
        var sInstance: CustomAnalyticsManager? = null

        const val EVENT_BUTTON_PRESS = "button_press"
        const val EVENT_STATISTICS = "statistics"

        fun init(context: Context) {
            sInstance = CustomAnalyticsManager(context)
        }

        /**
         * Throws NullPointerException if init has not run yet.
         */
        fun getInstance(): CustomAnalyticsManager = sInstance!!
    }

    private var mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * isOn defaults to false, so plain buttons report false.
     */
    fun buttonPressEvent(name: String, isOn: Boolean = false) {
        val event = Bundle().apply {
            putString("name", name)
            putBoolean("isOn", isOn)
        }
        mFirebaseAnalytics.logEvent(EVENT_BUTTON_PRESS, event)
    }

    fun logEvent(name: String, event: String) {
        val bundle = Bundle().apply {
            putString("name", name)
            putString("event", event)
        }
        mFirebaseAnalytics.logEvent(EVENT_STATISTICS, bundle)
    }
}
