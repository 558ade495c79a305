/*
 * Runs a color card game in which a presenter loads the cards and hands them back through
 * onDataLoaded, and a snapping horizontal RecyclerView then shows one card per page. Two
 * BehaviorSubjects, shared with the presenter, carry the round label and the control button state
 * into the views. Scroll callbacks track which card is in view, update the round counter and,
 * while auto-play is on, play that card's sound. When moveToNextRound is called past the last
 * card, an end dialog offers to go home or play again.
 */
package com.caltenor.learncolors.cards_game

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.caltenor.learncolors.Constants
import com.caltenor.learncolors.LearnColorsApp
import com.caltenor.learncolors.R
import com.caltenor.learncolors.cards_game.adapters.CardsGameAdapter
import com.caltenor.learncolors.dialogs.CardsGameEndDialog
import com.caltenor.learncolors.models.CardGame
import com.caltenor.learncolors.moreApps.MoreAppsActivity
import com.caltenor.learncolors.utils.CustomAnalyticsManager
import com.caltenor.learncolors.utils.CustomMediaPlayer
import com.caltenor.learncolors.views.CustomRecyclerView
import io.reactivex.subjects.BehaviorSubject
import io.sentry.Sentry
import timber.log.Timber

class CardsGameActivity : AppCompatActivity(), CardsGameContract.ActivityView {

    /**
     * Each state maps to one drawable in setControlButtonStatus; only PLAY and SOUND make a tap on
     * the control button do anything.
     */
    enum class ControlButtonViewStatus { PLAY, SOUND, WRONG, CORRECT }

    companion object {
        /**
         * Opens the game from another activity with a slide-in-from-bottom transition.
         */
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, CardsGameActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }
    }

    private lateinit var prefs: SharedPreferences
    private lateinit var presenter: CardsGamePresenter
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Shared with the presenter, which pushes round labels such as "3/10"; each emitted label is
     * written into tvRoundNumber.
     */
    private val roundCounterSubject: BehaviorSubject<String> = BehaviorSubject.create<String>()
    /**
     * Shared with the presenter so it can change the control button icon; each emission goes
     * through setControlButtonStatus.
     */
    private var controlButtonStateSubject: BehaviorSubject<ControlButtonViewStatus> =
        BehaviorSubject.create<ControlButtonViewStatus>()

    private var cardsGameAdapter: CardsGameAdapter? = null
    private var currentControlButtonStatus = ControlButtonViewStatus.PLAY
    /**
     * Stays true until the first card's sound and label have been handled in onScrolled; play
     * again sets it back to true so a new game's first card is handled the same way.
     */
    private var isFirstTime = true
    private var isAutoPlay = true
    /**
     * Index of the card last seen at rest, starting at -1; onResume replays the sound for this
     * index.
     */
    private var firstVisiblePosition = -1
    /**
     * Set by the shared ad-failure callback; the next idle scroll retries the banner load once and
     * clears the flag.
     */
    private var adFailedToLoad = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cards_game)

        prefs = getSharedPreferences(Constants.K_PREFS_NAME, Context.MODE_PRIVATE)

        // The subjects already exist here, so the presenter receives them when it is built.
        presenter = CardsGamePresenter(this, roundCounterSubject, controlButtonStateSubject)

        initAds()
        initViews()
        // Both subscriptions are in place before presenter.subscribe() runs, so values it emits
        // from then on reach the views.
        controlButtonStateSubject.subscribe { setControlButtonStatus(it) }
        roundCounterSubject.subscribe { findViewById<AppCompatTextView>(R.id.tvRoundNumber).text = it }

        presenter.subscribe()
    }

    /**
     * Builds a new adapter for each card list it receives, including the list that follows play
     * again.
     */
    override fun onDataLoaded(cardsGame: ArrayList<CardGame>) {
        cardsGameAdapter = CardsGameAdapter(cardsGame, presenter)

        findViewById<CustomRecyclerView>(R.id.rvMemoryGame).enableTouch(false)
        findViewById<CustomRecyclerView>(R.id.rvMemoryGame).adapter = cardsGameAdapter
        findViewById<CustomRecyclerView>(R.id.rvMemoryGame).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // RecyclerView also calls onScrolled after a layout with dx and dy of 0, so the
                // first card gets its sound and "1/N" label before any scrolling has happened.
                val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()

                // Only the first pass with card 0 in view is handled here; every later card is
                // handled when scrolling comes to rest.
                if (isFirstTime && firstVisible == 0) {
                    firstVisiblePosition = firstVisible

                    isFirstTime = false
                    if (isAutoPlay) {
                        cardsGameAdapter?.playSound(applicationContext, firstVisible)
                        setControlButtonStatus(ControlButtonViewStatus.SOUND)
                    } else setControlButtonStatus(ControlButtonViewStatus.PLAY)

                    // The label is 1-based: card 0 of 10 shows "1/10".
                    presenter.updateRoundCounter("${firstVisible + 1}/${cardsGame.size}")
                }

                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The new card is read only once scrolling settles on a snapped page, so its sound
                // plays once rather than on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()

                    presenter.updateRoundCounter("${firstVisiblePosition + 1}/${cardsGame.size}")

                    if (isAutoPlay) {
                        cardsGameAdapter?.playSound(applicationContext, firstVisiblePosition)
                        setControlButtonStatus(ControlButtonViewStatus.SOUND)
                    } else setControlButtonStatus(ControlButtonViewStatus.PLAY)

                    // A failed ad load is retried on the next change of round, not right away.
                    if (adFailedToLoad) {
                        initAds()
                        adFailedToLoad = false
                        Timber.w("retry initAds")
                    }
                }

                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * The presenter calls this after each round; winCount is passed on to the end dialog.
     */
    override fun moveToNextRound(winCount: Int) {
        cardsGameAdapter?.run {
            val itemCount = getItemCount()
            // With 5 cards and card 4 in view, nextPosition is 5, which equals itemCount, so the
            // game ends instead of scrolling.
            val nextPosition = linearLayoutManager.findFirstVisibleItemPosition() + 1

            if (nextPosition >= itemCount) {
                gameEnded(winCount)
                return
            }

            findViewById<CustomRecyclerView>(R.id.rvMemoryGame).smoothScrollToPosition(nextPosition)
        }
    }

    private fun gameEnded(winCount: Int) {
        // Play again resets isFirstTime and restarts the game through presenter.subscribe().
        CardsGameEndDialog(this, winCount, object : CardsGameEndDialog.ActionListener {
            override fun onHomeClicked() {
                onBackPressed()
            }

            override fun onPlayAgainClicked() {
                isFirstTime = true
                presenter.subscribe()
            }
        }).show()
    }

    /**
     * Without a stored visit count the default of 1 is not a multiple of 5, so back behaves
     * normally.
     */
    override fun onBackPressed() {
        CustomAnalyticsManager.getInstance().buttonPressEvent("Device_BackPress")

        // every fifth app visit leads to the more-apps screen instead of going back
        if (prefs.getInt(Constants.K_PREF_APP_VISITS, 1) % 5 == 0) {
            MoreAppsActivity.start(this)
            finish()
        } else
            super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()

        // A failure in stopSounds is sent to Sentry instead of crashing the stop.
        try {
            presenter.stopSounds()
        } catch (e: Throwable) {
            Sentry.captureException(Throwable("onStop, attempt to stopSound, ERR: $e"))
        }

        // Lets the screen turn off again once the game is no longer visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()

        // cardsGameAdapter is null until onDataLoaded, so the first resume plays nothing but still
        // sets the button icon.
        if (isAutoPlay) {
            cardsGameAdapter?.playSound(applicationContext, firstVisiblePosition, object : CustomMediaPlayer.CompleteListener {
                override fun onComplete() {
                }
            })
            setControlButtonStatus(ControlButtonViewStatus.SOUND)
        } else setControlButtonStatus(ControlButtonViewStatus.PLAY)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared callback so it no longer points at this destroyed activity.
        Constants.setAdFailedCallback(null)

        Timber.d("onDestroy")
    }

    private fun initViews() {
        findViewById<CustomRecyclerView>(R.id.rvMemoryGame).setHasFixedSize(true)

        // PagerSnapHelper makes each scroll settle on exactly one card, so
        // findFirstVisibleItemPosition gives the card being shown.
        val snapHelper = PagerSnapHelper()

        linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        findViewById<CustomRecyclerView>(R.id.rvMemoryGame).layoutManager = linearLayoutManager

        snapHelper.attachToRecyclerView(findViewById<CustomRecyclerView>(R.id.rvMemoryGame))

        findViewById<ImageButton>(R.id.btnInfo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                CustomAnalyticsManager.getInstance().buttonPressEvent("Info")

                MoreAppsActivity.start(this@CardsGameActivity)
            }
        })
        findViewById<ImageButton>(R.id.btnHome).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                CustomAnalyticsManager.getInstance().buttonPressEvent("Home")

                onBackPressed()
            }
        })

        // In PLAY a tap turns auto-play on and plays the current card; in SOUND it replays that
        // card; in WRONG or CORRECT a tap only logs the analytics event.
        findViewById<AppCompatImageButton>(R.id.ibControl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                CustomAnalyticsManager.getInstance().buttonPressEvent("GameControlButton - status: $currentControlButtonStatus")

                val currentPosition = linearLayoutManager.findFirstVisibleItemPosition()

                if (currentControlButtonStatus == ControlButtonViewStatus.PLAY) {
                    isAutoPlay = true

                    cardsGameAdapter?.playSound(this@CardsGameActivity, currentPosition)
                    setControlButtonStatus(ControlButtonViewStatus.SOUND)
                } else if (currentControlButtonStatus == ControlButtonViewStatus.SOUND) {
                    cardsGameAdapter?.playSound(this@CardsGameActivity, currentPosition)
                }
            }
        })

    }

    /**
     * Stores the status first, because the control button's tap handler reads it, then loads the
     * matching icon with Glide; any load exception is only logged.
     */
    private fun setControlButtonStatus(status: ControlButtonViewStatus) {
        currentControlButtonStatus = status

        val drawable = when (status) {
            ControlButtonViewStatus.PLAY -> R.drawable.mg_play
            ControlButtonViewStatus.SOUND -> R.drawable.mg_sound
            ControlButtonViewStatus.WRONG -> R.drawable.mg_wrong
            ControlButtonViewStatus.CORRECT -> R.drawable.mg_correct
        }

        try {
            // The application context keeps this Glide request tied to the app's lifecycle rather
            // than to this activity's.
            Glide.with(LearnColorsApp.getInstance().applicationContext)
                .load(drawable)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontTransform().dontAnimate())
                .into(findViewById<AppCompatImageButton>(R.id.ibControl))

        } catch (e: Exception) {
            Timber.e("setControlButtonStatus, ERROR: ${e.localizedMessage}")
        }
    }

    /**
     * Loads the banner, attaches the shared ad listener and registers a callback that flags a
     * failure to be retried on the next idle scroll.
     */
    private fun initAds() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.defaultAdViewBanner).loadAd(adRequest)
        findViewById<AdView>(R.id.defaultAdViewBanner).adListener = Constants.adListener
        Constants.setAdFailedCallback(object : Constants.AdFailedCallback {
            override fun onAdFailedToLoad() {
                adFailedToLoad = true
            }
        })
    }
}
