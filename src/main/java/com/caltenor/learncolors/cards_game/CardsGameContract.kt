/*
 * Defines both sides of the card game's view and presenter split: the presenter takes round
 * results, counter labels, sound requests and control button states, while the activity view
 * receives the loaded cards and next-round calls.
 */
package com.caltenor.learncolors.cards_game

import android.content.Context
import com.caltenor.learncolors.models.CardGame
import com.caltenor.learncolors.utils.CustomMediaPlayer
import java.util.ArrayList

interface CardsGameContract {

    interface Presenter {
        fun subscribe()
        fun updateRoundPlay(context: Context, isCorrect: Boolean)
        fun updateRoundCounter(round: String)
        fun playSounds(
            context: Context,
            colorName: String,
            listener: CustomMediaPlayer.CompleteListener? = null
        )

        fun stopSounds()
        fun updateControlButtonState(status: CardsGameActivity.ControlButtonViewStatus)
    }

    interface ActivityView {
        fun moveToNextRound(winCount: Int)
        fun onDataLoaded(cardsGame: ArrayList<CardGame>)
    }
}
