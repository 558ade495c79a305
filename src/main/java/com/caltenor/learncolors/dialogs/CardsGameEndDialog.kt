/*
 * Shows the cards game's end-of-round result in a non-cancelable dialog. The number of correct
 * answers passed in decides the title, the subtitle, the analytics event and the sounds. Both
 * paths play end_game and pass playSounds a lambda that plays a second clip. Each button logs the
 * press, notifies the optional ActionListener and then dismisses, so the caller decides what
 * happens next.
 */
package com.caltenor.learncolors.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.caltenor.learncolors.R
import com.caltenor.learncolors.data.ColorsRepository
import com.caltenor.learncolors.utils.CustomAnalyticsManager
import com.caltenor.learncolors.utils.CustomMediaPlayer

class CardsGameEndDialog(context: Context, private val winCount: Int, private val listener: ActionListener? = null) :
    Dialog(context) {

    private val mCustomMediaPlayer = CustomMediaPlayer.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cards_game_end_dialog)
        // The user cannot close this with back or an outside tap, so each user-driven close goes
        // through one of the two buttons and reaches the listener.
        setCancelable(false)
        val subTitle = findViewById<TextView>(R.id.tvSubTitle)
        subTitle.visibility = View.VISIBLE
        // Only zero wins counts as failure; any other count, even a negative one, takes the
        // congratulation branch.
        if (winCount == 0) {
            findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.failed)
            subTitle.text = context.getString(R.string.try_again)
            CustomAnalyticsManager.getInstance().logEvent("CardsGame","NO_CORRECT_ANSWERS")
            mCustomMediaPlayer.playSounds(R.raw.end_game, {
                mCustomMediaPlayer.playSounds(R.raw.try_again, {})
            })
        } else {
            findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.congrats)
            // The subtitle shows a fraction built from winCount and the repository's round
            // constant, for example winCount 3 gives "3/" followed by that constant.
            subTitle.text = context.getString(R.string.you_answered, "$winCount/${ColorsRepository.CARDS_GAME_ROUND_NUMBER}")
            CustomAnalyticsManager.getInstance().logEvent("CardsGame","CORRECT_ANSWERS: $winCount")
            mCustomMediaPlayer.playSounds(R.raw.end_game, {
                // The threshold is inclusive: 4 or more correct answers play well_done, and 1 to 3
                // play very_nice.
                mCustomMediaPlayer.playSounds(if (winCount >= WELL_DONE_COUNT) R.raw.well_done else R.raw.very_nice, {})
            })
        }

        findViewById<ImageButton>(R.id.btnHome).setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("CardsGame - EndDialog - Home")
            // The listener is nullable, so with none given the button only logs and dismisses.
            listener?.onHomeClicked()
            dismiss()
        }
        findViewById<Button>(R.id.btnPlayAgain).setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("CardsGame - EndDialog - Play Again")
            listener?.onPlayAgainClicked()
            dismiss()
        }
    }

    interface ActionListener {
        fun onHomeClicked()
        fun onPlayAgainClicked()
    }

    companion object {
        const val WELL_DONE_COUNT = 4
    }
}
