/*
 * Reaches the more-apps screen the way users do, through the main menu, the learn screen and the
 * info button. Each app tile must show its logo and caption, and a click must start a market
 * intent with that app's package name from resources. Without a store app, the same click opens
 * the web store page instead. Share must wrap a plain-text send in a chooser, and exit finishes
 * the screen.
 */
package com.caltenor.learncolors.moreApps

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caltenor.learncolors.AppHost
import com.caltenor.learncolors.R
import com.caltenor.learncolors.colors.ColorsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MoreAppsActivityTest : AppHost() {

    /**
     * openNext takes the activity each click started, so every step relies on the one before it
     * starting exactly that screen.
     */
    private fun openMoreApps(): MoreAppsActivity {
        val main = launch()
        main.findViewById<View>(R.id.btnStartLearning).performClick()
        val learn = openNext<ColorsActivity>(main)
        learn.findViewById<View>(R.id.btnInfo).performClick()
        return openNext(learn)
    }

    @Test
    fun eachTileShowsItsAppAndOpensItsStorePage() {
        val screen = openMoreApps()
        for ((tile, caption, packageName) in listOf(
            Triple(R.id.appFandv, "Colors", R.string.colors_package_name),
            Triple(R.id.appAnimals, "Animals", R.string.animals_package_name),
            Triple(R.id.appMusical, "Musical", R.string.musical_package_name),
            Triple(R.id.appEmotions, "Emotions", R.string.emotion_package_name),
            Triple(R.id.appNumbers, "Numbers", R.string.numbers_package_name),
            Triple(R.id.appTransportation, "Transportation", R.string.transportation_package_name)
        )) {
            val view = screen.findViewById<View>(tile)
            assertNotNull(view.findViewById<ImageView>(R.id.ivAppLogo).drawable)
            assertEquals(caption, view.findViewById<TextView>(R.id.tvAppText).text)
            view.performClick()
            // Checked right after each click, since nextStartedActivity removes the intent it
            // returns.
            assertEquals("market://details?id=${screen.getString(packageName)}", shadowOf(screen).nextStartedActivity.dataString)
        }
        val page = "https://play.google.com/store/apps/details?id=com.caltenor.learnanimals"
        // After the tiles, only a browser handles the animals page, so that tile falls back to the
        // web link.
        withoutStoreApp(page)
        screen.findViewById<View>(R.id.appAnimals).performClick()
        assertEquals(page, shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun shareSendsTheAppLinkThroughAChooserAndExitCloses() {
        val screen = openMoreApps()
        screen.findViewById<View>(R.id.btnShare).performClick()
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertEquals(screen.getString(R.string.share_text_subject), send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The description and the link are joined with nothing between them.
        assertEquals(
            screen.getString(R.string.share_text_desc) + "https://play.google.com/store/apps/details?id=com.caltenor.learncolors",
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
        screen.findViewById<View>(R.id.btnExit).performClick()
        assertTrue(screen.isFinishing)
    }
}
