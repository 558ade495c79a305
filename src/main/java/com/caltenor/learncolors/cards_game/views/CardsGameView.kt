/*
 * Shows one round of a color card game: setPlayingCards deals the round's colors in shuffled order
 * into four card slots and scores only the first tap. One wasClicked flag, shared by every card
 * and by the isPlayingEvent subscription, gates those taps.
 */
package com.caltenor.learncolors.cards_game.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.caltenor.learncolors.R
import com.caltenor.learncolors.models.CardGame
import com.caltenor.learncolors.models.Color
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.sentry.Sentry
import timber.log.Timber

class CardsGameView(context: Context, attrs: AttributeSet?) :
	ConstraintLayout(context, attrs) {

	init {
		LayoutInflater.from(context).inflate(
			R.layout.cards_game_view_layout, this, true
		)
	}

	private var wasClicked: Boolean = false
	private var playingSubscription: Disposable? = null
	private lateinit var winningColor: Color
	fun setPlayingCards(
		cardGame: CardGame, isPlayingEvent: BehaviorSubject<Boolean>, callback: (Context, Boolean) -> Unit
	) {
		// Drops the previous round's subscription so an older subject cannot keep writing
		// wasClicked.
		playingSubscription?.dispose()
		playingSubscription = isPlayingEvent.subscribe {
			wasClicked = it
		}
		// A BehaviorSubject delivers its latest value during subscribe, so this reset makes each
		// new round start tappable whatever that value was.
		wasClicked = false
		// Requires a card named winningCard in colorCards; with none, the !! throws.
		winningColor = cardGame.colorCards.firstOrNull {
			it.name == cardGame.winningCard
		}!!
		cardGame.colorCards.shuffled().forEachIndexed { index, color ->
			val cardView: PlayCardView? = when (index) {
				0 -> findViewById(R.id.card1)
				1 -> findViewById(R.id.card2)
				2 -> findViewById(R.id.card3)
				3 -> findViewById(R.id.card4)
				else -> {
					//this should not happen, FAIL SAFE
					Sentry.captureException(Throwable("cardGame.colorCards ERROR: index not in range!!!"))
					Timber.e("cardGame.colorCards ERROR: index not in range!!!")
					null
				}
			}
			cardView?.apply {
				initData(color) {
					if (!wasClicked) {
						wasClicked = true
						val isWinningCard = (color.name == winningColor.name)
						updateBorder(isWinningCard)
						callback(context, isWinningCard)
					}
				}
			}
		}
	}
}
