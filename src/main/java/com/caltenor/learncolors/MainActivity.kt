/*
 * Home screen that loads a background image, checks for updates and offers two buttons that launch
 * the learning and memory-game activities. A visit count kept in private shared preferences is
 * read in onCreate and incremented and saved on each button press, and it decides when the rate-us
 * dialog appears. Each button press shows a loader overlay, and onResume hides it again.
 */
package com.caltenor.learncolors

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.caltenor.learncolors.Constants.K_PREFS_NAME
import com.caltenor.learncolors.Constants.K_PREF_APP_VISITS
import com.caltenor.learncolors.Constants.K_PREF_RATE_US
import com.caltenor.learncolors.cards_game.CardsGameActivity
import com.caltenor.learncolors.colors.ColorsActivity
import com.caltenor.learncolors.data.ColorsRepository
import com.caltenor.learncolors.dialogs.RateUsDialog
import com.caltenor.learncolors.dialogs.UpdateAppDialog
import com.caltenor.learncolors.utils.CustomAnalyticsManager

import kotlinx.android.synthetic.main.activity_main.*

import timber.log.Timber

class MainActivity : AppCompatActivity() {

    private lateinit var prefs: SharedPreferences
    /**
     * In-memory visit count, kept in step with the stored preference by increaseAppVisits.
     */
    private var appVisits: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        prefs = getSharedPreferences(K_PREFS_NAME, Context.MODE_PRIVATE)

        // Set Background
        Glide.with(ivBkg)
            .load(R.drawable.welcome_bg)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
            .into(ivBkg)

        // Check for app updates
        UpdateAppDialog.checkForUpdate(object : UpdateAppDialog.UpdateListener {
            override fun isUpdateAvailable(shouldUpdate: Boolean) {
                // Logs only when a Timber tree is planted, which LearnColorsApp does at startup.
                if (Timber.treeCount() > 0) {
                    Timber.d("isUpdateAvailable: $shouldUpdate")
                }

                if (shouldUpdate) {
                    UpdateAppDialog(this@MainActivity).show()
                }
            }
        })

        initViews()

        // With no stored value the count starts at 1, so a first launch shows no rate-us dialog.
        appVisits = prefs.getInt(K_PREF_APP_VISITS, 1)

        val rateUs = prefs.getBoolean(K_PREF_RATE_US, false)
        if (Timber.treeCount() > 0) {
            Timber.d("rateUs: $rateUs")
        }
        /*
        * Show Rate US dialog every 3rd app visit.
        * */
        if (appVisits % 3 == 0 && !rateUs) {
            // Starting from the default 1, button presses on two launches store 2 and then 3, so
            // the third launch reads 3 and shows the dialog unless the rate-us flag is true.
            RateUsDialog(this).show()
        }
    }

    private fun initViews() {
        // Animate layout
        cardContainer.animate().alpha(1f).setDuration(1000).setListener(null)

        // Set click callbacks to buttons
        btnStartLearning.setOnClickListener {
            showLoader()
            CustomAnalyticsManager.getInstance().buttonPressEvent("Start Learning Adventure")
            increaseAppVisits()
            ColorsActivity.start(this@MainActivity)
        }

        btnStartCardsGame.setOnClickListener {
            showLoader()
            CustomAnalyticsManager.getInstance().buttonPressEvent("Start Memory Game")
            increaseAppVisits()
            CardsGameActivity.start(this@MainActivity)
        }
    }

    private fun showLoader() {
        loadingContainer.visibility = View.VISIBLE
    }

    /**
     * Increase app visits count
     */
    private fun increaseAppVisits() {
        with(prefs.edit()) {
            // The pre-increment updates the field first, so the stored value and the in-memory
            // count match; apply writes asynchronously.
            putInt(K_PREF_APP_VISITS, ++appVisits)
            apply()
        }
    }

    override fun onResume() {
        super.onResume()

        // Hides the loader when the user returns from a launched activity, since showLoader leaves
        // it visible.
        if (loadingContainer.visibility == View.VISIBLE) {
            loadingContainer.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Release ColorsRepository singleton instance
        ColorsRepository.getInstance().destroy()

        if (Timber.treeCount() > 0) {
            Timber.d("onDestroy")
        }
    }
}
