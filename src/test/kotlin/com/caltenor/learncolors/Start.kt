/*
 * Follows the app's start the way a device would. Each pass builds the activity named by the
 * current intent, lets real time pass and drains the main looper, then takes the next intent that
 * activity started. The last activity built is the one whose views get printed.
 */
package com.caltenor.learncolors

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, with Robolectric as its Android: `mvn -q test -Dtest=Start`. Launches the manifest's
 * launcher activity, follows each activity it opens and prints the front screen. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application ${app.javaClass.name}")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // Stops at the first activity that starts nothing; if there is no launcher intent the loop
        // never runs and activity!! below throws.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            println("opened ${type.simpleName}")
            Thread.sleep(1000) // the activity's timers run
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity
            if (activity.isFinishing) println("finished ${type.simpleName}")
        }
        println("front screen:")
        printViews(activity!!.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("dialog:")
            printViews(it.window!!.decorView)
        }
    }

    private fun printViews(view: View) {
        // Only ids from the app's own package are printed, which skips framework ids in the decor
        // view; the recursion below still visits every child.
        if (view.id != View.NO_ID && view.resources.getResourcePackageName(view.id) == view.context.packageName) {
            println("  ${view.resources.getResourceEntryName(view.id)} ${(view as? TextView)?.text ?: ""}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
    }
}
