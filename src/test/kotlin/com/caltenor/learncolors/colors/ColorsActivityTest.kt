/*
 * Exercises the learn screen through AppHost: openLearn reaches it from the main menu, the pager's
 * first visible item is the card in view, and lastSound tells which name was spoken. Auto play,
 * toggled by ibPlay, moves the pager every 2000 ms and keeps the screen on. ibRight and ibLeft
 * move one card, ibRandom shuffles and ibLock blocks input. Most tests turn auto play off first,
 * so that only the buttons change the position.
 */
package com.caltenor.learncolors.colors

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.caltenor.learncolors.AppHost
import com.caltenor.learncolors.R
import com.caltenor.learncolors.colors.adapters.LearnColorsAdapter
import com.caltenor.learncolors.data.ColorsRepository
import com.caltenor.learncolors.moreApps.MoreAppsActivity
import com.caltenor.learncolors.views.CustomRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ColorsActivityTest : AppHost() {

    private lateinit var screen: ColorsActivity
    private val pager get() = screen.findViewById<CustomRecyclerView>(R.id.rvLearn)
    private val position get() = (pager.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    /**
     * True while the window holds FLAG_KEEP_SCREEN_ON, which follows the auto play state in the
     * tests below.
     */
    private val keepsScreenOn get() = screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /** Opens the learn screen from the main menu; the click makes it the app's [visits]th visit. */
    private fun openLearn(visits: Int = 2) {
        // One less than visits, because the learning button click adds a visit.
        val main = launch(visits - 1)
        main.findViewById<View>(R.id.btnStartLearning).performClick()
        screen = openNext(main)
        // 400 ms lets the first card's name start playing.
        advance(400)
    }

    private fun click(id: Int) = screen.findViewById<View>(id).performClick()

    private fun card(id: Int) = pager.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(id)

    private fun back() {
        // Both down and up are sent, so the activity sees a whole back press.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /**
     * Speak sounds in repository order, which is the pager's order when random is off. spokenOrder
     * plays each adapter position in turn, advances so its player is created, and collects the
     * newest sound.
     */
    private val repositoryOrder get() = ColorsRepository.getInstance().let { repo -> repo.getColorsList().map { repo.getSpeakSound(it.name) } }

    /** The names that the pager speaks, card by card. */
    private fun spokenOrder() = (pager.adapter as LearnColorsAdapter).let { adapter ->
        (0 until adapter.itemCount).map { adapter.playSound(it); advance(310); lastSound }
    }

    @Test
    fun showsTheColourCardsAndSpeaksTheOneInView() {
        openLearn()

        // 48 cards, the same count ColorsRepositoryTest expects from getColorsList; the first is
        // red, and auto play reaches card 1, red car, after 2000 ms.
        assertEquals(48, pager.adapter!!.itemCount)
        assertTrue(waitFor { card(R.id.ivTitle).drawable != null && card(R.id.ivImage).drawable != null })
        assertEquals(R.raw.red_speak, lastSound)
        advance(2000)
        assertEquals(1, position)
        advance(400)
        assertEquals(R.raw.red_car_speak, lastSound)
        click(R.id.ibPlay)
        // Auto play is off before spokenOrder runs, so its many advances do not scroll the pager.
        assertEquals(repositoryOrder, spokenOrder())
        assertTrue(R.raw.yellow_flower_speak in repositoryOrder)
    }

    @Test
    fun autoPlayMovesOnEvery2SecondsReloadsAtTheEndAndStopsWhenTurnedOff() {
        openLearn()
        assertTrue(keepsScreenOn)
        advance(1500)
        assertEquals(0, position)
        advance(500)
        assertEquals(1, position)

        // From the last card, the next auto play step loads a new adapter and returns to card 0
        // rather than stopping.
        pager.scrollToPosition(47)
        advance(100)
        val adapter = pager.adapter
        advance(2000)
        assertNotSame(adapter, pager.adapter)
        assertEquals(0, position)

        click(R.id.ibPlay)
        assertFalse(keepsScreenOn)
        // With auto play off, 4000 ms moves nothing; turning it back on moves after only 400 ms,
        // not a full 2000.
        advance(4000)
        assertEquals(0, position)
        click(R.id.ibPlay)
        assertTrue(keepsScreenOn)
        advance(400)
        assertEquals(1, position)
    }

    @Test
    fun leftAndRightMoveOneCard() {
        openLearn()
        click(R.id.ibPlay)
        click(R.id.ibRight)
        advance(1000)
        assertEquals(1, position)
        click(R.id.ibLeft)
        advance(1000)
        assertEquals(0, position)
        // Left at card 0 stays at 0.
        click(R.id.ibLeft)
        advance(1000)
        assertEquals(0, position)
    }

    @Test
    fun randomShufflesTheCardsAndOffRestoresTheirOrder() {
        openLearn()
        click(R.id.ibPlay)
        click(R.id.ibRandom)
        val shuffled = spokenOrder()
        // The shuffle changes the order but keeps the same sounds. Going right past the last card
        // wraps to 0 with an order that still differs, and turning random off restores repository
        // order.
        assertNotEquals(repositoryOrder, shuffled)
        assertEquals(repositoryOrder.sorted(), shuffled.sorted())
        pager.scrollToPosition(47)
        advance(100)
        repeat(2) {
            click(R.id.ibRight)
            advance(1000)
        }
        assertEquals(0, position)
        assertNotEquals(repositoryOrder, spokenOrder())
        click(R.id.ibRandom)
        assertEquals(repositoryOrder, spokenOrder())

        click(R.id.ibRight)
        advance(1000)
        // With random off, a move creates exactly one new player, the one for the new card's name.
        val created = players.size
        click(R.id.ibRight)
        advance(1000)
        assertEquals(2, position)
        assertEquals(created + 1, players.size)
    }

    @Test
    fun lockBlocksSwipesButtonsAndBackUntilUnlocked() {
        openLearn()
        click(R.id.ibPlay)
        click(R.id.ibLock)
        val adapter = pager.adapter
        // While locked, the pager rejects touches and each control, and back, shows the locked
        // toast. Nothing moves, finishes or starts, the adapter stays and auto play stays off.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        for (button in listOf(R.id.ibRight, R.id.ibLeft, R.id.ibRandom, R.id.ibPlay, R.id.btnHome, R.id.btnInfo)) {
            ShadowToast.reset()
            click(button)
            assertEquals(screen.getString(R.string.application_is_locked), ShadowToast.getTextOfLatestToast())
        }
        ShadowToast.reset()
        back()
        advance(1000)
        assertEquals(screen.getString(R.string.application_is_locked), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(0, position)
        assertEquals(adapter, pager.adapter)
        assertFalse(keepsScreenOn)

        // Unlocking restores touches and buttons, and back then finishes the screen.
        click(R.id.ibLock)
        assertTrue(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        click(R.id.ibRight)
        advance(1000)
        assertEquals(1, position)
        back()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun tappingACardSpeaksItOnlyWithAutoPlayOffAndUnlocked() {
        openLearn()
        val created = players.size
        // With auto play on, a card tap plays nothing; with it off, the picture and the title each
        // speak; once locked, taps are ignored again.
        card(R.id.ivTitle).performClick()
        assertEquals(created, players.size)

        click(R.id.ibPlay)
        card(R.id.ivImage).performClick()
        assertEquals(R.raw.red_speak, lastSound)
        assertEquals(created + 1, players.size)
        card(R.id.ivTitle).performClick()
        assertEquals(created + 2, players.size)

        click(R.id.ibLock)
        card(R.id.ivTitle).performClick()
        assertEquals(created + 2, players.size)
    }

    @Test
    fun homeAndBackOpenMoreAppsOnEvery5thVisit() {
        // On visit 5, home opens MoreApps and finishes; on visit 6, info opens it, while back only
        // finishes and starts nothing.
        openLearn(visits = 5)
        click(R.id.btnHome)
        assertEquals(MoreAppsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)

        openLearn(visits = 6)
        click(R.id.btnInfo)
        assertEquals(MoreAppsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        back()
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aFailedAdIsReportedAndRetriedAfter3PlayedCards() {
        val reports = sentryReports()
        openLearn()
        click(R.id.ibPlay)
        // Turning auto play off shows the first failed ad. Counting the card in view, a retry
        // follows each three played cards: cards 0 to 2 give the second report, and cards 3 to 5
        // give the third.
        assertEquals(listOf("AdUnit, Ads, onAdFailedToLoad: ERROR_CODE_NETWORK_ERROR: 2"), reports)
        click(R.id.ibRight)
        advance(1000)
        assertEquals(1, reports.size)
        click(R.id.ibRight)
        advance(1000)
        assertEquals(2, reports.size)
        repeat(2) {
            click(R.id.ibRight)
            advance(1000)
        }
        assertEquals(2, reports.size)
        click(R.id.ibRight)
        advance(1000)
        assertEquals(3, reports.size)
    }
}
