/*
 * Plays the cards game as a user would: openGame goes through the main menu, and the helpers read
 * the round in view, its four cards, and the card matching the name sound the round last played.
 * After each tap, lastSound shows the outcome. advance moves the Rx timers and the main looper
 * together, so the next round's name gets spoken. Analytics are read from log lines and ad
 * failures from captured Sentry reports.
 */
package com.caltenor.learncolors.cards_game

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.caltenor.learncolors.AppHost
import com.caltenor.learncolors.R
import com.caltenor.learncolors.cards_game.views.PlayCardView
import com.caltenor.learncolors.data.ColorsRepository
import com.caltenor.learncolors.dialogs.CardsGameEndDialog
import com.caltenor.learncolors.models.Color
import com.caltenor.learncolors.moreApps.MoreAppsActivity
import com.caltenor.learncolors.views.CustomRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class CardsGameActivityTest : AppHost() {

    private lateinit var screen: CardsGameActivity
    private val pager get() = screen.findViewById<CustomRecyclerView>(R.id.rvMemoryGame)
    /**
     * Index of the round in view, taken as the pager's first visible item.
     */
    private val position get() = (pager.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    private val round get() = screen.findViewById<TextView>(R.id.tvRoundNumber).text.toString()
    private var name = 0

    /** Opens the game from the main menu, on the app's [visits]th visit, and lets the first name be spoken. */
    private fun openGame(visits: Int = 2) {
        // One less than visits, because clicking the game button adds a visit, so the game opens
        // on the visits-th one.
        val main = launch(visits - 1)
        main.findViewById<View>(R.id.btnStartCardsGame).performClick()
        screen = openNext(main)
        advance(1000)
        // The 1000 ms lets the round's name start playing, so the newest player holds the sound
        // that winner() matches.
        name = lastSound
    }

    /**
     * The four cards of the round in view, in layout order; if that round's view holder is not
     * bound, !! throws.
     */
    private fun cards() = pager.findViewHolderForAdapterPosition(position)!!.itemView.let { view ->
        listOf(R.id.card1, R.id.card2, R.id.card3, R.id.card4).map { view.findViewById<PlayCardView>(it) }
    }

    // a card shows its colour only as a picture
    private val PlayCardView.color
        get() = PlayCardView::class.java.getDeclaredField("color").also { it.isAccessible = true }.get(this) as Color

    /** The card whose colour's name the round spoke. */
    private fun winner() = cards().single { ColorsRepository.getInstance().getSpeakSound(it.color.name) == name }

    /**
     * Taps go to the border view, not the card itself, and its background shows the result.
     */
    private fun tap(card: PlayCardView) = card.findViewById<View>(R.id.flCardBorder).performClick()

    private fun border(card: PlayCardView) = shadowOf(card.findViewById<View>(R.id.flCardBorder).background).createdFromResId

    /**
     * Analytics events are logged under this tag; only the lines that start with statistics are
     * kept.
     */
    private fun statistics() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }.filter { it.startsWith("statistics") }

    @Test
    fun aWholeGameFromTheMainMenu() {
        openGame()
        for (n in 1..6) {
            assertEquals("$n/6", round)
            assertEquals(4, cards().map { it.color.name }.distinct().size)
            val card = winner()
            tap(card)
            assertEquals(R.drawable.border_line_green, border(card))
            assertEquals(R.raw.success_sound, lastSound)
            // 2000 ms covers the success sound and the move to the next round, whose spoken name
            // becomes the key for the next winner.
            advance(2000)
            name = lastSound
        }
        val end = ShadowDialog.getLatestDialog()
        assertTrue(end is CardsGameEndDialog && end.isShowing)
        assertEquals(screen.getString(R.string.congrats), end.findViewById<TextView>(R.id.tvTitle).text)
        assertEquals(listOf(R.raw.end_game, R.raw.well_done), players.takeLast(2).map { it.sourceResId })
        assertEquals(1, statistics().count { "CORRECT_ANSWERS: 6" in it })
    }

    @Test
    fun aWrongTapGivesARedBorderAndTheWrongAndTryAgainSoundsAndBlocksTapsWhilePlaying() {
        openGame()
        val winner = winner()
        val wrong = cards().first { it != winner }
        tap(wrong)
        assertEquals(R.drawable.border_line_red, border(wrong))
        assertEquals(R.raw.wrong_sound, lastSound)
        // A second tap while the wrong sound plays is ignored: the winner keeps its white border
        // and no new sound starts.
        tap(winner)
        assertEquals(R.drawable.border_line_white, border(winner))
        assertEquals(R.raw.wrong_sound, lastSound)

        advance(600)
        assertEquals(R.raw.try_again, lastSound)
        assertEquals("1/6", round)
        // ibControl replays the round's name, which is checked 400 ms later.
        screen.findViewById<View>(R.id.ibControl).performClick()
        advance(400)
        assertEquals(name, lastSound)
    }

    @Test
    fun theEndDialogFailsWithNoPointsAndOtherwiseCongratulatesByScore() {
        openGame()
        for ((points, title, sound) in listOf(Triple(0, R.string.failed, R.raw.try_again), Triple(3, R.string.congrats, R.raw.very_nice))) {
            // With 0 points the dialog shows the failed title and then try_again; with 3 points it
            // shows congrats and then very_nice. Each dialog plays end_game first and its verdict
            // sound 600 ms later.
            CardsGameEndDialog(screen, points).show()
            assertEquals(screen.getString(title), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text)
            assertEquals(R.raw.end_game, lastSound)
            advance(600)
            assertEquals(sound, lastSound)
        }
        assertEquals(2, statistics().count { "NO_CORRECT_ANSWERS" in it || "CORRECT_ANSWERS: 3" in it })
    }

    @Test
    fun playAgainStartsANewGameAndHomeGoesBackOnThe5thVisitToMoreApps() {
        openGame(visits = 5)
        // Jumps to the last round and calls moveToNextRound(6) directly, ending the game without
        // playing it.
        pager.scrollToPosition(5)
        advance(100)
        val game = pager.adapter
        screen.moveToNextRound(6)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPlayAgain).performClick()
        advance(1000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNotSame(game, pager.adapter)
        assertEquals(0, position)
        assertEquals("1/6", round)

        pager.scrollToPosition(5)
        advance(100)
        screen.moveToNextRound(6)
        // On the 5th visit, home opens MoreApps and finishes the game.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnHome).performClick()
        assertEquals(MoreAppsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun infoOpensMoreAppsAndAFailedAdIsRetriedAtTheNextSettledScroll() {
        // Capture starts before the game opens, so the first failed ad load is counted. The
        // settled scroll after a correct tap retries once and adds a second AdUnit report.
        val reports = sentryReports()
        openGame()
        screen.findViewById<View>(R.id.btnInfo).performClick()
        assertEquals(MoreAppsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(1, reports.count { it.startsWith("AdUnit") })
        tap(winner())
        advance(2000)
        assertEquals(2, reports.count { it.startsWith("AdUnit") })
    }
}
