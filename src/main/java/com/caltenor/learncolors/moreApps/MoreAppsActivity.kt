/*
 * Shows a screen that promotes related apps and lets the user share this one. start opens it as a
 * new task with a slide-up transition. onCreate wires each button, and Exit and Share log through
 * the analytics singleton, which must already be initialised. Every app tile sends a package name
 * from string resources to openMarketIntent.
 */
package com.caltenor.learncolors.moreApps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.caltenor.learncolors.R
import com.caltenor.learncolors.utils.CustomAnalyticsManager

import kotlinx.android.synthetic.main.activity_more_apps.*

import timber.log.Timber

class MoreAppsActivity : AppCompatActivity() {

    companion object {
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, MoreAppsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            // The slide transition is set straight after startActivity, which is when
            // overridePendingTransition takes effect.
            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }
    }

    /*************** init ***************
     ************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_apps)

        btnExit.setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Exit")
            finish()
        }
        btnShare.setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Share")
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject))
            val shareText = getString(R.string.share_text_desc)

            // The description string is followed directly by this app's own store page address, so
            // any spacing between them must come from the string resource.
            intent.putExtra(Intent.EXTRA_TEXT, shareText + "https://play.google.com/store/apps/details?id=" + packageName)

            // A chooser lets the user pick the target app, and its title reuses the subject
            // string.
            startActivity(Intent.createChooser(intent, getString(R.string.share_text_subject)))
        }

        appFandv.setOnClickListener {
            openMarketIntent(getString(R.string.colors_package_name))
        }
        appAnimals.setOnClickListener {
            openMarketIntent(getString(R.string.animals_package_name))
        }
        appMusical.setOnClickListener {
            openMarketIntent(getString(R.string.musical_package_name))
        }
        appEmotions.setOnClickListener {
            openMarketIntent(getString(R.string.emotion_package_name))
        }
        appNumbers.setOnClickListener {
            openMarketIntent(getString(R.string.numbers_package_name))
        }
        appTransportation.setOnClickListener {
            openMarketIntent(getString(R.string.transportation_package_name))
        }
    }

    /*************** functional ***************
     ******************************************/
    private fun openMarketIntent(appPackageName: String) {
        // The log call is skipped when no Timber tree is planted, and the same guard is used for
        // every log call in the other files.
        if (Timber.treeCount() > 0) {
            Timber.d("openMarketIntent, appPackageName: $appPackageName")
        }
        // The market scheme opens an installed store app. If nothing handles it, startActivity
        // throws ActivityNotFoundException and the Google Play web page for the same package opens
        // instead.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }
}
