/*
 * Drives a color-learning screen: it hands the color list to the view, plays name or effect sounds
 * through a shared media player, and moves the view forward on a timer while auto-play is on.
 * Flags for auto-play, lock, random order and playback are shared by the click handlers and the Rx
 * callbacks, which all run on the main thread. isPlaying is the gate: playSounds sets it, the
 * player's completion callback clears it, and the auto-play interval only moves on when it is
 * clear. The lock flag blocks taps and navigation away from the screen.
 */
package com.caltenor.learncolors.colors

import androidx.appcompat.app.AppCompatActivity
import com.caltenor.learncolors.Constants
import com.caltenor.learncolors.data.ColorsRepository
import com.caltenor.learncolors.models.Color
import com.caltenor.learncolors.moreApps.MoreAppsActivity
import com.caltenor.learncolors.utils.CustomMediaPlayer
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import timber.log.Timber

class ColorsPresenter(private val mActivityView: ColorContract.ActivityView) : ColorContract.Presenter {

    private var autoPlayDisposable: Disposable? = null
    private val mColorsRepo = ColorsRepository.getInstance()
    private val localColors = mColorsRepo.getColorsList()
    private val mCustomMediaPlayer = CustomMediaPlayer.instance
    /**
     * Auto-play starts on, so title and image taps are ignored until the user turns it off.
     */
    private var mIsAutoPlay: Boolean = true
    private var mIsLocked: Boolean = false
    private var mIsRandom: Boolean = false
    var isPlaying: Boolean = false
    /**
     * Counts interval ticks since the last advance, so a sound whose completion callback never
     * clears isPlaying cannot stall auto-play forever.
     */
    var autoPlayStuck: Int = 0
    var isLastItem: Boolean = false

    override fun subscribe() {
        loadColors()
    }


    override fun onTitleClicked(colorName: String) {
        // Taps are ignored while locked or auto-playing, which keeps manual sounds from
        // overlapping timer-driven playback.
        if (mIsLocked || mIsAutoPlay) return
        Timber.d("onTitleClicked -> $colorName reading title.")
        mCustomMediaPlayer.playSounds(mColorsRepo.getSpeakSound(colorName)) {
            isPlaying = false
        }
    }

    override fun onImageClicked(colorName: String) {
        if (mIsLocked || mIsAutoPlay) return
        Timber.d("onImageClicked -> $colorName playing sound.")
        mCustomMediaPlayer.playSounds(mColorsRepo.getSound(colorName)) {
            isPlaying = false
        }
    }

    override fun cancelAutoPlay() {
        // The null check makes repeated calls no-ops. Clearing isPlaying lets the next auto-play
        // start move forward at once.
        if (autoPlayDisposable != null) {
            autoPlayDisposable?.dispose()
            autoPlayDisposable = null
            isPlaying = false
            Timber.w("cancelled auto play")
        }
    }

    override fun notifyLastItem(lastItemShowing: Boolean) {
        isLastItem = lastItemShowing
    }

    override fun playSounds(colorName: String) {
        isPlaying = true
        // The delay runs before the name is spoken. onErrorReturn turns a timer error into a
        // normal emission, so the sound still plays.
        Single.timer(Constants.PLAY_SOUNDS_DELAY, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { e ->
                    Timber.e("Single.timer, ERR: ${e.localizedMessage}")
                    0L
                }.subscribe { _, _ ->
                    mCustomMediaPlayer.playSounds(mColorsRepo.getSpeakSound(colorName)) {
                        isPlaying = false
                        // With auto-play off, only the last item advances on its own once its
                        // sound ends. The stuck counter is reset as well.
                        if (isLastItem && !mIsAutoPlay) {
                            mActivityView.moveToNext()
                            autoPlayStuck = 0
                        }
                    }
                }
    }

    override fun stopSounds() {
        mCustomMediaPlayer.stopPlayingAndRelease()
    }

    override fun onAutoPlayClicked(isAutoPlay: Boolean) {
        mIsAutoPlay = isAutoPlay
        if (isAutoPlay) {
            // move to next immediately and after 2 seconds
            if (!isPlaying) {
                mActivityView.moveToNext()
            }
            // Ticks every AUTO_PLAY_INTERVAL ms. onBackpressureDrop discards ticks that arrive
            // while the main thread is still busy with an earlier one.
            autoPlayDisposable = Flowable.interval(Constants.AUTO_PLAY_INTERVAL, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { e ->
                        Timber.e("autoPlayDisposable, ERR: ${e.localizedMessage}")
                        Sentry.captureException(e)
                        0L
                    }
                    .subscribe {
                        autoPlayStuck++
                        if (!isPlaying) {
                            mActivityView.moveToNext()
                            autoPlayStuck = 0
                        }
                        // If isPlaying stays true, ticks push the count to 1, 2 and then 3. At 3
                        // the flag is forced false, so the fourth tick moves to the next item.
                        if (autoPlayStuck > 2) { // failed!
                            isPlaying = false // unlock and do another next.
                            autoPlayStuck = 0
                        }
                    }
        } else { // cancel
            cancelAutoPlay()
        }
    }

    override fun onRandomClicked(isRandom: Boolean) {
        mIsRandom = isRandom
        mActivityView.resetFirstItem()
        if (isRandom) {
            // Shuffles a copy, so localColors keeps its order for when random mode is turned off.
            mActivityView.onDataLoaded(localColors.shuffled() as ArrayList<Color>)
        } else loadColors()
    }

    override fun reloadList() {
        loadColors()
    }

    override fun onInfoClicked(activity: AppCompatActivity) {
        // While locked, leaving the screen is refused and the view shows a toast instead.
        if (mIsLocked) {
            mActivityView.showLockToast()
            return
        }
        MoreAppsActivity.start(activity)
    }

    override fun onHomeClicked() {
        if (mIsLocked) {
            mActivityView.showLockToast()
            return
        }
        mActivityView.homePressed()
    }

    override fun onLockClicked(isLocked: Boolean) {
        mIsLocked = isLocked
    }

    private fun loadColors() {
        // In random mode each load reshuffles, so reloadList gives a new order every time it is
        // called.
        mActivityView.onDataLoaded(if (mIsRandom) localColors.shuffled() as ArrayList<Color> else localColors)
    }


}
