/*
 * Shows one CardsGameView per CardGame in a RecyclerView and links each view to the shared
 * presenter. Every view gets the presenter's playState and a callback that stops current audio and
 * scores the pick through updateRoundPlay. playSound lets the caller speak the winning color for a
 * given position.
 */
package com.caltenor.learncolors.cards_game.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caltenor.learncolors.R
import com.caltenor.learncolors.cards_game.CardsGamePresenter
import com.caltenor.learncolors.cards_game.views.CardsGameView
import com.caltenor.learncolors.models.CardGame
import com.caltenor.learncolors.utils.CustomMediaPlayer
import io.sentry.Sentry
import timber.log.Timber

class CardsGameAdapter(private val cardGames: List<CardGame>, internal val presenter: CardsGamePresenter) : RecyclerView.Adapter<CardsGameAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.cards_game_view_item, parent, false))
    }

    override fun getItemCount(): Int = cardGames.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(cardGames[position])
    }

    /**
     * Speaks the winningCard of the game at position. A synchronous failure, such as a position
     * outside the list, is reported to Sentry and logged, not rethrown.
     */
    fun playSound(context: Context, position: Int, listener: CustomMediaPlayer.CompleteListener? = null) {

        try {
            presenter.playSounds(context, cardGames[position].winningCard, listener)
        } catch (e: Throwable) {
            Sentry.captureException(Throwable("playSounds, attempt to playSounds, ERR: ${e.localizedMessage}"))
            if (Timber.treeCount() > 0) Timber.e("presenter.playSounds ERROR: ${e.localizedMessage}")
        }

    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cardsGameView: CardsGameView = itemView.findViewById(R.id.customMemoryGameView)

        fun bind(cardGame: CardGame) {
            // Every card view watches the same playState. The pick callback stops the current
            // sound, then updateRoundPlay scores the round with the view's context.
            cardsGameView.setPlayingCards(cardGame, presenter.playState) { context, isCorrect ->
                if (Timber.treeCount() > 0) Timber.d("callback invoke")
                presenter.stopSounds()
                presenter.updateRoundPlay(context, isCorrect)
            }

        }

    }
}
