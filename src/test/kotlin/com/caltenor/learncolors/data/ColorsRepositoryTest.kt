/*
 * Checks ColorsRepository without Android: the shape of each cards game it builds, and that the
 * rebuild driven by its computation-scheduler timer never shows a reader on another thread
 * anything but 48 colours or raises an Rx error. Each repository is destroyed after use.
 */
package com.caltenor.learncolors.data

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ColorsRepositoryTest {

    @Test
    fun eachGameHas6RoundsOf4DistinctColoursWithTheWinnerAmongThem() {
        // Repeated so that more than one built game is checked. Each round needs 4 distinct names,
        // the winner among them and a non-zero speak sound.
        repeat(20) {
            val repository = ColorsRepository.getInstance()
            val game = repository.getCardsGame()
            assertEquals(ColorsRepository.CARDS_GAME_ROUND_NUMBER, game.size)
            for (round in game) {
                val names = round.colorCards.map { it.name }
                assertEquals(4, names.distinct().size)
                assertTrue(round.winningCard in names)
                assertNotEquals(0, repository.getSpeakSound(round.winningCard))
            }
            repository.destroy()
        }
    }

    @Test
    fun theTimerRebuildsTheGamesWithoutBreakingWhileTheColoursAreReadOnTheMainThread() {
        val clock = TestScheduler()
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Rx errors that reach no subscriber are collected here rather than thrown on the timer
        // thread.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            val repository = ColorsRepository.getInstance()
            // The timer thread moves the virtual clock 2000 times by 3 seconds while this thread
            // keeps reading the list, so rebuilds race the reads.
            val timer = thread { repeat(2000) { clock.advanceTimeBy(3, TimeUnit.SECONDS) } }
            while (timer.isAlive) assertEquals(48, repository.getColorsList().size)
            timer.join()
            assertEquals(emptyList<Throwable>(), errors)
            repository.destroy()
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
