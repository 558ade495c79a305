package com.caltenor.learncolors.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ColorsRepositoryTest {

    @Test
    fun eachGameHas6RoundsOf4DistinctColoursWithTheWinnerAmongThem() {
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
}
