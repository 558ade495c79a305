/*
 * Checks that button presses reach analytics as log lines under the FirebaseAnalytics tag, each
 * with a name and an isOn flag. Opening learning from the menu logs one press, and two lock clicks
 * log Lock with isOn false, then true.
 */
package com.caltenor.learncolors.utils

import android.view.View
import com.caltenor.learncolors.AppHost
import com.caltenor.learncolors.R
import com.caltenor.learncolors.colors.ColorsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class CustomAnalyticsManagerTest : AppHost() {

    @Test
    fun buttonPressesAreLoggedToAnalytics() {
        val main = launch()
        main.findViewById<View>(R.id.btnStartLearning).performClick()
        val learn = openNext<ColorsActivity>(main)
        learn.findViewById<View>(R.id.ibLock).performClick()
        learn.findViewById<View>(R.id.ibLock).performClick()

        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertEquals(
            listOf("Start Learning Adventure" to "false", "Lock" to "false", "Lock" to "true"),
            events.filter { it.startsWith("button_press ") }.map {
                // name runs up to the next comma or brace, and isOn is a single word; a line
                // missing either makes !! throw.
                Regex("name=([^,}]*)").find(it)!!.groupValues[1] to Regex("isOn=(\\w+)").find(it)!!.groupValues[1]
            }
        )
    }
}
