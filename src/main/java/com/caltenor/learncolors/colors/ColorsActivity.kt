/*
 * Shows colors in a horizontal, one-item-per-page list and plays each color's sound when scrolling
 * settles, while buttons toggle random order, autoplay and a lock. The activity is the view for
 * ColorsPresenter: it forwards clicks and lifecycle events to it, receives the color list through
 * onDataLoaded, and is paged by it through moveToNext, moveToPrevious and resetFirstItem. Several
 * flags are shared by the click listeners, the scroll listener and the lifecycle callbacks. A
 * failed banner load is reported back through a callback on Constants and retried after further
 * items have played.
 */
package com.caltenor.learncolors.colors

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.caltenor.learncolors.Constants
import com.caltenor.learncolors.R
import com.caltenor.learncolors.colors.adapters.LearnColorsAdapter
import com.caltenor.learncolors.models.Color
import com.caltenor.learncolors.moreApps.MoreAppsActivity
import com.caltenor.learncolors.utils.CustomAnalyticsManager

import io.sentry.Sentry

import kotlinx.android.synthetic.main.activity_colors.*

import timber.log.Timber

class ColorsActivity : AppCompatActivity(), ColorContract.ActivityView {

    private lateinit var presenter: ColorsPresenter
    /**
     * Set here and again by resetFirstItem. It lets onScrolled play item 0 once, because
     * onScrolled also fires after a layout pass, when no idle scroll state occurs.
     */
    private var isFirstTime = true
    /**
     * Counts sounds played since the last ad retry. It is only checked while adFailedToLoad is
     * true.
     */
    private var playedItemsCount = 0
    private var isAutoPlay = true
    private var isRandom = false
    /**
     * While true, the random, autoplay and arrow buttons and the back key show a toast instead of
     * acting, and touch on the list is turned off.
     */
    private var isLocked = false
    private var adFailedToLoad = false
    private lateinit var prefs: SharedPreferences
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var learnColorsAdapter: LearnColorsAdapter
    /**
     * Kept so that a later onDataLoaded removes the old listener before adding a new one. Without
     * this, each reload would stack listeners and play every sound several times.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_colors)
        prefs = getSharedPreferences(Constants.K_PREFS_NAME, MODE_PRIVATE)
        presenter = ColorsPresenter(this)

        initAds()
        initViews()
        initActionClickListeners()
    }

    private fun initViews() {
        rvLearn.setHasFixedSize(true)
        // Snapping leaves one whole item on screen, so findFirstVisibleItemPosition at idle is the
        // item being shown.
        val snapHelper = PagerSnapHelper()
        linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvLearn.layoutManager = linearLayoutManager
        snapHelper.attachToRecyclerView(rvLearn)

        // Autoplay starts on, so the play button's pressed and activated states are set to match.
        // Its drawable is not swapped here.
        ibPlay.isPressed = isAutoPlay
        ibPlay.isActivated = isAutoPlay

        btnInfo.setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Info")
            presenter.onInfoClicked(this)
        }

        btnHome.setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Home")
            presenter.onHomeClicked()
        }

        // Called last, after linearLayoutManager is assigned, because the scroll listener added in
        // onDataLoaded reads it.
        presenter.subscribe()
    }

    /**
     * Replaces the adapter on every call, for example after reloadList, so the list always shows
     * the latest data.
     */
    override fun onDataLoaded(colors: ArrayList<Color>) {
        learnColorsAdapter = LearnColorsAdapter(colors, presenter)
        rvLearn.adapter = learnColorsAdapter
        scrollListener?.let { rvLearn.removeOnScrollListener(it) }
        rvLearn.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Timber.d("onScrolled, position: ${linearLayoutManager.findFirstVisibleItemPosition()}")
                val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
                // Example: on first load at position 0, onScrolled sees isFirstTime true, plays
                // item 0 and clears the flag. Later returns to 0 are played by the idle branch
                // instead.
                if (isFirstTime && firstVisible == 0) {
                    isFirstTime = false
                    learnColorsAdapter.playSound(firstVisible)
                    playedItemsCount++
                }
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Timber.d("onScrollStateChanged, newState: $newState")

                // Sounds play only once scrolling settles, so positions passed during a fling are
                // skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
                    Timber.e("SCROLL_STATE_IDLE, firstVisible: $firstVisible")

                    learnColorsAdapter.playSound(firstVisible)

                    playedItemsCount++
                    // After a failed ad load, retry once a few items have been played
                    if (adFailedToLoad && playedItemsCount >= 3) {
                        initAds()
                        // Example: playedItemsCount keeps counting before the failure, so if it is
                        // already 4 when the ad fails, the retry happens on the next idle scroll.
                        // After a retry, both the counter and the flag start over.
                        playedItemsCount = 0
                        adFailedToLoad = false
                        Timber.w("retry initAds")
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        }.also { scrollListener = it })

    }


    /**
     * The callback registered here refers to this activity. onDestroy clears it again.
     */
    private fun initAds() {
        defaultAdViewBanner.loadAd(AdRequest.Builder().build())
        defaultAdViewBanner.adListener = Constants.adListener

        Constants.setAdFailedCallback(object : Constants.AdFailedCallback {
            override fun onAdFailedToLoad() {
                adFailedToLoad = true
            }
        })
    }

    /**
     * When the stored visit count is a multiple of five, back opens MoreAppsActivity and finishes
     * instead of returning. A missing count reads as 1. Example: 10 visits opens more apps, 7 goes
     * back normally.
     */
    override fun onBackPressed() {
        CustomAnalyticsManager.getInstance().buttonPressEvent("Device_BackPress")
        val visit = prefs.getInt(Constants.K_PREF_APP_VISITS, 1)
        Timber.d("appVisits: $visit")
        if (visit % 5 == 0) {
            MoreAppsActivity.start(this)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    private fun initActionClickListeners() {
        // Attaches the arrow listeners. Only true is passed in this class.
        enableMovementButtons(true)

        ibRandom.setOnClickListener { view ->
            CustomAnalyticsManager.getInstance().buttonPressEvent("Random", view.isActivated)
            if (!isLocked) {
                view.isPressed = !view.isPressed
                view.isActivated = !view.isActivated
                // The random state follows the activated flag, which flips together with pressed
                // on every unlocked tap.
                isRandom = view.isActivated

                val drawable = if (isRandom)
                    ContextCompat.getDrawable(this, R.drawable.random_on)
                else
                    ContextCompat.getDrawable(this, R.drawable.random)

                ibRandom.setImageDrawable(drawable)
                presenter.onRandomClicked(isRandom)
            } else {
                showLockToast()
            }
        }

        // The lock button is not blocked by the lock itself, so it is the only way to unlock.
        ibLock.setOnClickListener { view ->
            CustomAnalyticsManager.getInstance().buttonPressEvent("Lock", view.isActivated)

            view.isActivated = !view.isActivated
            view.isSelected = !view.isSelected
            isLocked = view.isActivated

            val drawable = if (isLocked)
                ContextCompat.getDrawable(this, R.drawable.lock_on)
            else
                ContextCompat.getDrawable(this, R.drawable.lock)

            ibLock.setImageDrawable(drawable)
            rvLearn.enableTouch(!isLocked)

            presenter.onLockClicked(isLocked)
        }

        ibPlay.setOnClickListener { view ->
            CustomAnalyticsManager.getInstance().buttonPressEvent("AutoPlay", view.isActivated)
            if (!isLocked) {
                view.isPressed = !view.isPressed
                view.isActivated = !view.isActivated
                isAutoPlay = view.isActivated

                val drawable = if (isAutoPlay)
                    ContextCompat.getDrawable(this, R.drawable.player_on)
                else
                    ContextCompat.getDrawable(this, R.drawable.play)

                ibPlay.setImageDrawable(drawable)
                presenter.onAutoPlayClicked(isAutoPlay)
                // Keeps the screen awake while autoplay runs and releases it when autoplay is
                // turned off.
                if (isAutoPlay) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }

            } else {
                showLockToast()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onStop cancels autoplay, so the current state is sent to the presenter again and the
        // keep-screen-on flag is restored.
        presenter.onAutoPlayClicked(isAutoPlay)
        if (isAutoPlay) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun moveToNext() {
        val size = learnColorsAdapter.itemCount
        val currentVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
        val nextPosition = currentVisiblePosition + 1

        // Example: with 5 items and position 4 visible, the next position is 5, which is at least
        // 5, so the presenter reloads the list instead of scrolling past the end.
        if (nextPosition >= size) {
            presenter.reloadList()
            return
        }

        rvLearn.smoothScrollToPosition(nextPosition)
    }

    override fun moveToPrevious() {
        val currentVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
        val nextPosition = currentVisiblePosition - 1

        // At position 0 the previous position is -1, so nothing happens.
        if (nextPosition < 0) {
            return
        }

        rvLearn.smoothScrollToPosition(nextPosition)
    }

    override fun resetFirstItem() {
        isFirstTime = true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key while locked, so onBackPressed never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isLocked) {
            showLockToast()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun showLockToast() {
        Toast.makeText(
            this@ColorsActivity,
            getString(R.string.application_is_locked),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun homePressed() {
        // Routed through onBackPressed, so the home button shares the fifth-visit rule. It also
        // logs a Device_BackPress event after the Home event.
        onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        Timber.d("onStop")
        // A failure while stopping sounds is only reported to Sentry. This ensures cancelAutoPlay
        // and the flag clearing below still run.
        try {
            presenter.stopSounds()
        } catch (err: Throwable) {
            Sentry.captureException(
                Throwable(
                    "onStop, attempt to stopSound, ERR: $err",
                )
            )
        }
        presenter.cancelAutoPlay()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callback so Constants no longer holds this destroyed activity.
        Constants.setAdFailedCallback(null)
    }

    private fun enableMovementButtons(enable: Boolean) {
        if (enable) {
            ibRight.setOnClickListener(rightClickListener)
            ibLeft.setOnClickListener(leftClickListener)
        } else {
            ibRight.setOnClickListener(null)
            ibLeft.setOnClickListener(null)
        }
    }

    /**
     * A property initialized at construction, so it exists before onCreate attaches it.
     */
    private val rightClickListener = View.OnClickListener {
        CustomAnalyticsManager.getInstance().buttonPressEvent("Right")
        if (!isLocked) {
            moveToNext()
        } else {
            showLockToast()
        }
    }

    private val leftClickListener = View.OnClickListener {
        CustomAnalyticsManager.getInstance().buttonPressEvent("Left")
        if (!isLocked) {
            moveToPrevious()
        } else {
            showLockToast()
        }
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ColorsActivity::class.java))
            // Applies the slide-from-bottom transition right after startActivity, so it is used
            // for this launch.
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }
    }
}
