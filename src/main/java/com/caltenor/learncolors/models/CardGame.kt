/*
 * Pairs a winning card string with a list of Color cards, printed as "winner - list".
 */
package com.caltenor.learncolors.models

class CardGame(
    val winningCard: String,
    val colorCards: List<Color>
) {
    override fun toString(): String {
        return "$winningCard - $colorCards"
    }
}
