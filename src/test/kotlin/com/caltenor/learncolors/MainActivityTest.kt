/*
 * Drives the main menu through AppHost, where each launch first writes a visit count to prefs and
 * then walks from the splash to the menu. The tests read the menu's views, the loader overlay, the
 * started intents and the latest dialog that is still showing. The visit count decides whether the
 * rate-us dialog appears, and the rateUs flag silences it. A temporary remote config file, named
 * by a system property, decides the update dialog. Store links go to a market intent unless
 * withoutStoreApp leaves only a browser for the web page.
 */
package com.caltenor.learncolors

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.caltenor.learncolors.cards_game.CardsGameActivity
import com.caltenor.learncolors.colors.ColorsActivity
import com.caltenor.learncolors.dialogs.RateUsDialog
import com.caltenor.learncolors.dialogs.UpdateAppDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppHost() {

    private val storeApp = "market://details?id=com.caltenor.learncolors"

    /**
     * Null when no dialog was ever shown or the latest one was dismissed, so assertNull means
     * nothing is on screen.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun mainMenuShowsItsButtonsWhichOpenTheLearnScreenAndTheGame() {
        val main = launch()
        val loader = main.findViewById<View>(R.id.loadingContainer)
        // The background is loaded off the main thread, so it is polled; the 1000 ms after it lets
        // the card container reach full alpha.
        assertTrue(waitFor { main.findViewById<ImageView>(R.id.ivBkg).drawable != null })
        advance(1000)
        assertEquals(1f, main.findViewById<View>(R.id.cardContainer).alpha)
        for ((id, title, next) in listOf(
            Triple(R.id.btnStartLearning, "Start learning", ColorsActivity::class.java),
            Triple(R.id.btnStartCardsGame, "Start cards game", CardsGameActivity::class.java)
        )) {
            val button = main.findViewById<View>(id)
            assertNotNull(button.background)
            assertNotNull(button.findViewById<ImageView>(R.id.ivImage).drawable)
            assertEquals(title, button.findViewById<TextView>(R.id.tvTitle).text)
            // Each click counts as a visit: the count rises by one, and the loader stays shown
            // until the menu resumes, which callActivityOnResume simulates returning from the
            // opened screen.
            val visits = prefs.getInt("appVisits", 1)
            button.performClick()
            assertEquals(View.VISIBLE, loader.visibility)
            assertEquals(visits + 1, prefs.getInt("appVisits", 0))
            assertEquals(next.name, shadowOf(main).nextStartedActivity.component!!.className)
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
            assertEquals(View.GONE, loader.visibility)
        }
    }

    @Test
    fun rateUsShowsOnEvery3rdVisitUntilRatedAndOpensTheStoreApp() {
        for (visits in 1..4) {
            ShadowDialog.reset()
            launch(visits)
            // Visits 1 to 4 show the dialog only on 3. Exit closes it without setting rateUs, so
            // visit 6 still shows it; after rating, visit 9 shows nothing.
            assertEquals(visits % 3 == 0, dialog() is RateUsDialog)
        }
        launch(3)
        dialog()!!.findViewById<View>(R.id.btnExit).performClick()
        assertNull(dialog())
        assertFalse(prefs.getBoolean("rateUs", false))

        launch(6)
        dialog()!!.findViewById<View>(R.id.btnRateUs).performClick()
        assertEquals(storeApp, shadowOf(app).nextStartedActivity.dataString)
        assertTrue(prefs.getBoolean("rateUs", false))
        assertNull(dialog())
        launch(9)
        assertNull(dialog())
    }

    @Test
    fun rateUsOpensTheStorePageInTheBrowserWhenNoStoreAppTakesIt() {
        val page = "https://play.google.com/store/apps/details?id=com.caltenor.learncolors"
        withoutStoreApp(page)
        launch(3)
        dialog()!!.findViewById<View>(R.id.btnRateUs).performClick()
        assertEquals(page, shadowOf(app).nextStartedActivity.dataString)
        assertTrue(prefs.getBoolean("rateUs", false))
    }

    @Test
    fun updateDialogShowsOnlyWhenRemoteConfigServesAnotherVersion() {
        val config = File.createTempFile("remoteconfig", ".json")
        System.setProperty("remoteconfig.file", config.path)
        // Each call rewrites or deletes the config file, then relaunches and returns the update
        // dialog if one shows. Serving 3.4 prompts; serving 3.3, a config without the key, or no
        // file at all prompts nothing.
        fun updateDialog(json: String?): UpdateAppDialog? {
            if (json == null) config.delete() else config.writeText(json)
            ShadowDialog.reset()
            launch()
            return dialog() as UpdateAppDialog?
        }
        try {
            updateDialog("""{"Android_VersionsConfig": "{\"com.caltenor.learncolors\":\"3.4\"}"}""")!!
                .findViewById<View>(R.id.btnUpdateApp).performClick()
            assertEquals(storeApp, shadowOf(app).nextStartedActivity.dataString)
            assertNull(updateDialog("""{"Android_VersionsConfig": "{\"com.caltenor.learncolors\":\"3.3\"}"}"""))
            assertNull(updateDialog("{}"))
            assertNull(updateDialog(null))
        } finally {
            // The property is process-wide, so it is cleared even when an assertion fails, keeping
            // later launches away from this file.
            System.clearProperty("remoteconfig.file")
        }
    }
}
