/*
 * Checks the real startup path without the AppHost helpers. The application class and its logging
 * and analytics singletons must exist before any activity runs, and the launcher intent must
 * resolve to the splash. Once real time has passed and the main looper drains, the splash must be
 * finishing and must have started the main menu, which then has to set up without throwing.
 */
package com.caltenor.learncolors

import android.os.Looper
import com.caltenor.learncolors.utils.CustomAnalyticsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherOpensTheMainMenuAfterTheSplash() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is LearnColorsApp)
        assertTrue(Timber.treeCount() > 0)
        assertTrue(CustomAnalyticsManager.sInstance != null)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // A real sleep, since no scheduler is replaced in this class; the looper idle below then
        // runs whatever the elapsed timer posted back.
        Thread.sleep(1000) // the splash's own timer
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }
}
