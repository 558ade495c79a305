/*
 * Asks the user to rate the app in a non-cancelable dialog that either closes or opens the app's
 * store listing. Only the rate path stores the K_PREF_RATE_US flag in shared preferences, so
 * closing with Exit leaves the flag unset.
 */
package com.caltenor.learncolors.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import com.caltenor.learncolors.Constants
import com.caltenor.learncolors.R
import com.caltenor.learncolors.utils.CustomAnalyticsManager

class RateUsDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.rate_us_dialog)

        val prefs = context.getSharedPreferences(Constants.K_PREFS_NAME, Context.MODE_PRIVATE)
        setCancelable(false)

        findViewById<ImageButton>(R.id.btnExit).setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Exit")
            dismiss()
        }

        findViewById<Button>(R.id.btnRateUs).setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Rate Us")
            try {
                val uri = Uri.parse("market://details?id=${context.packageName}")
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                // No store app installed, open the store page in a browser
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }

            // The flag is written after either URI was launched without error. apply() saves in
            // the background and does not block the dismiss that follows.
            val editor = prefs.edit()
            editor.putBoolean(Constants.K_PREF_RATE_US, true)
            editor.apply()
            dismiss()
        }
    }
}
