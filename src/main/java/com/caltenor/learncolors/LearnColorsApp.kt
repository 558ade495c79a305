/*
 * Application class that, at startup, stores itself as the shared instance, plants a debug Timber
 * tree, and initializes the colors repository and the analytics manager before any activity is
 * created.
 */
package com.caltenor.learncolors

import androidx.multidex.MultiDexApplication

import com.caltenor.learncolors.data.ColorsRepository
import com.caltenor.learncolors.utils.CustomAnalyticsManager

import timber.log.Timber

class LearnColorsApp : MultiDexApplication() {

    companion object {
        private var sInstance: LearnColorsApp = LearnColorsApp()
        @Synchronized
        /**
         * Get Instance of Class.
         *
         * @return instance of LearnColorsApp
         */
        fun getInstance(): LearnColorsApp {
            return sInstance
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Swaps in the instance Android created, so getInstance returns the running application
        // from here on.
        sInstance = this
        Timber.plant(Timber.DebugTree())

        //* Init ColorsRepository instance
        ColorsRepository.getInstance()

        CustomAnalyticsManager.init(this)
    }
}
