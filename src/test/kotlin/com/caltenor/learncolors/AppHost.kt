package com.caltenor.learncolors

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.sentry.Sentry
import io.sentry.SentryOptions
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

/**
 * Runs the app as Android would, under Robolectric: the Rx timers on a clock that moves with the
 * main looper's, and every raw sound of the app playable for [SOUND_MS].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {

    companion object {
        const val SOUND_MS = 500
    }

    /**
     * One TestScheduler serves both the computation and io schedulers. Rx timers fire only when
     * advance moves it, never on real time.
     */
    private val clock = TestScheduler()
    /** Every media player the app creates, in order. */
    val players = mutableListOf<ShadowMediaPlayer>()
    /**
     * This is the resource id of the newest player's sound. It throws NoSuchElementException if no
     * player has been created yet.
     */
    val lastSound get() = players.last().sourceResId
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * launch writes appVisits to this file, and tests read the app's counters back from it.
     */
    val prefs get() = app.getSharedPreferences("LearnColors", Context.MODE_PRIVATE)!!

    @Before
    fun host() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { clock }
        // The listener is registered before any activity starts, so players holds every player in
        // creation order.
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        // Every field of R.raw is a sound id. Robolectric's media player needs MediaInfo for each
        // source it is given.
        for (sound in R.raw::class.java.fields) {
            val uri = "android.resource://${app.packageName}/${sound.getInt(null)}"
            // MediaInfo(SOUND_MS, 0) makes every sound last 500 ms and prepare with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), MediaInfo(SOUND_MS, 0))
        }
    }

    @After
    fun reset() {
        // The Rx handlers and Sentry are global. Clearing them keeps one test's clock and reports
        // out of the next test.
        RxJavaPlugins.reset()
        Sentry.close()
    }

    /** The messages that the app reports to Sentry from now on. */
    fun sentryReports() = mutableListOf<String>().also { reports ->
        Sentry.init {
            // .invalid is a reserved domain, so the DSN parses but names no real server.
            it.dsn = "https://key@sentry.invalid/1"
            it.isSendClientReports = false
            // This records the throwable's message, or "null" when the event has none. Returning
            // null drops the event, so nothing is sent.
            it.beforeSend = SentryOptions.BeforeSendCallback { event, _ -> reports.add("${event.throwable?.message}"); null }
        }
    }

    /** Leaves no store app on the device: only a browser opens [page]. */
    fun withoutStoreApp(page: String) {
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser)
        // Without checkActivities, startActivity succeeds even for an intent that nothing
        // resolves, so the store-app intent could never fail.
        shadowOf(app).checkActivities(true)
    }

    /** Waits for work off the main thread, such as Glide's, that posts back to it. */
    fun waitFor(condition: () -> Boolean): Boolean {
        // This makes at most 300 tries 10 ms apart, about 3 s of real time, then one last check.
        repeat(300) {
            if (condition()) return true
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return condition()
    }

    /** Lets [ms] pass, for the Rx timers and the main looper together. */
    fun advance(ms: Long) = repeat((ms / 10).toInt()) {
        clock.advanceTimeBy(10, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
    }

    /** Starts the app from its launcher, on its [visits]th visit, and returns the main menu. */
    fun launch(visits: Int = 1): MainActivity {
        // commit, not apply, so the count is written before the launch goes on.
        prefs.edit().putInt("appVisits", visits).commit()
        val splash = open<SplashActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // This gives the splash 800 ms of clock time to start the activity that openNext then
        // opens.
        advance(800)
        return openNext(splash)
    }

    /** Opens the activity that [from] started last. */
    fun <T : Activity> openNext(from: Activity): T = open(shadowOf(from).nextStartedActivity)

    /**
     * T is whatever the caller expects. A wrong T fails with ClassCastException at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}
