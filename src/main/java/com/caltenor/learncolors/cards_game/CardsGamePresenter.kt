/*
 * Runs one round of the cards game. subscribe resets the win tally and hands the repository's card
 * list to the activity view. playSounds speaks a color name after a fixed delay. updateRoundPlay
 * scores a pick, plays feedback audio, then either moves to the next round or sets the control
 * button back to PLAY. Every start and end of a sound is published on playState, and the round
 * text and button state go out through the injected subjects.
 */
package com.caltenor.learncolors.cards_game

import android.content.Context
import com.caltenor.learncolors.Constants
import com.caltenor.learncolors.R
import com.caltenor.learncolors.data.ColorsRepository
import com.caltenor.learncolors.utils.CustomMediaPlayer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class CardsGamePresenter(private val mActivityView: CardsGameContract.ActivityView,
                         private val roundCounterSubject: BehaviorSubject<String>,
                         private val controlButtonStateSubject: BehaviorSubject<CardsGameActivity.ControlButtonViewStatus>) : CardsGameContract.Presenter {

    internal val colorsRepo = ColorsRepository.getInstance()
    internal val customMediaPlayer = CustomMediaPlayer.instance

    /**
     * Counts correct picks since the last subscribe and is passed to moveToNextRound after the
     * success sound ends.
     */
    private var winCount = 0

    /**
     * Created with no initial value, so subscribers receive nothing until the first updatePlaying
     * call. It is true while a prompt or feedback sound is running.
     */
    val playState: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

    override fun subscribe() {
        winCount = 0
        mActivityView.onDataLoaded(colorsRepo.getCardsGame())
    }

    override fun playSounds(context: Context, colorName: String, listener: CustomMediaPlayer.CompleteListener?) {

        // Marked as playing before the delay starts, so the cards count as busy during the wait as
        // well as during the sound.
        updatePlaying(true)
        Single.timer(Constants.PLAY_SOUNDS_DELAY, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { throwable -> if (Timber.treeCount() > 0) Timber.e("Single.timer, ERR: ${throwable.localizedMessage}"); 0L }
                .subscribe { aLong, throwable ->
                    //play sound
                    customMediaPlayer.playSounds(colorsRepo.getSpeakSound(colorName)) {
                        updatePlaying(false)
                        listener?.onComplete()
                    }
                }
    }

    override fun updateRoundCounter(round: String) {
        roundCounterSubject.onNext(round)
    }

    override fun updateControlButtonState(status: CardsGameActivity.ControlButtonViewStatus) {
        controlButtonStateSubject.onNext(status)
    }

    override fun stopSounds() {
        customMediaPlayer.stopPlayingAndRelease()
    }

    override fun updateRoundPlay(context: Context, isCorrect: Boolean) {
        if (Timber.treeCount() > 0) Timber.d("updateRoundPlay")


        var secondSound: Int = 0
        // On a correct pick it counts the win, shows CORRECT and picks the success sound. On a
        // wrong pick it shows WRONG, picks the wrong sound and queues try_again to follow it.
        val audioId: Int = if (isCorrect) {
            winCount++
            updateControlButtonState(CardsGameActivity.ControlButtonViewStatus.CORRECT)
            R.raw.success_sound
        } else {
            updateControlButtonState(CardsGameActivity.ControlButtonViewStatus.WRONG)
            secondSound = R.raw.try_again
            R.raw.wrong_sound
        }
        // Stops any sound still running so the feedback does not overlap it.
        stopSounds()

        updatePlaying(true)
        customMediaPlayer.playSounds(audioId) {
            if (Timber.treeCount() > 0) Timber.d("updateRoundPlay, onComplete")
            updatePlaying(false)
            if (isCorrect) {
                mActivityView.moveToNextRound(winCount)
            } else {
                updateControlButtonState(CardsGameActivity.ControlButtonViewStatus.PLAY)
                // try_again starts after playState has already gone false, and nothing waits for
                // it to end.
                customMediaPlayer.playSounds(secondSound) {}
            }
        }
    }

    internal fun updatePlaying(isPlaying: Boolean) {
        playState.onNext(isPlaying)
    }
}
