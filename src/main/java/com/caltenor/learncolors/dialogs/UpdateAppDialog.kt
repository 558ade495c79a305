/*
 * Offers a cancelable prompt that opens the app's store listing, and provides checkForUpdate, a
 * static Remote Config check. The check fetches a JSON string from Remote Config, parses it with
 * Gson into a map, and compares the package-key entry with "3.3". It reports the result through
 * UpdateListener. The dialog and the check share no state.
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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.caltenor.learncolors.Constants
import com.caltenor.learncolors.R
import com.caltenor.learncolors.utils.CustomAnalyticsManager
import timber.log.Timber

class UpdateAppDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.update_app_dialog)
        setCancelable(true)

        findViewById<ImageButton>(R.id.btnExit).setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Exit")
            dismiss()
        }

        findViewById<Button>(R.id.btnUpdateApp).setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Update App")
            try {
                val uri = Uri.parse("market://details?id=${context.packageName}")
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                // No store app installed, open the store page in a browser
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            dismiss()
        }
    }

    interface UpdateListener {
        fun isUpdateAvailable(shouldUpdate: Boolean)
    }

    companion object {
        fun checkForUpdate(updateListener: UpdateListener) {
            val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .build()
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

            val defaultConfigMap = HashMap<String, Any>()
            // This default is registered for the "com.caltenor.learncolors" key and is returned
            // for that key while no fetched value is active.
            defaultConfigMap["com.caltenor.learncolors"] = "3.3"
            if (Timber.treeCount() > 0) Timber.d("default json: $defaultConfigMap")
            mFirebaseRemoteConfig.setDefaultsAsync(defaultConfigMap)

            // fetch(0) sets a zero-second minimum interval, so each call asks the server instead
            // of reusing a cached result. When the fetch fails, the listener is never called.
            mFirebaseRemoteConfig.fetch(0).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    mFirebaseRemoteConfig.activate().addOnCompleteListener {
                        val configString = mFirebaseRemoteConfig.getString(Constants.K_RELEASE_APP_VERSION_NAME)
                        val mapType = object : TypeToken<Map<String, Any>>() {}.type
                        val configJson = Gson().fromJson<Map<String, Any>>(configString, mapType)
                        if (Timber.treeCount() > 0) Timber.d("remote json: $configJson")
                        // When parsing yields null, such as for an empty string, the callback is
                        // skipped entirely.
                        configJson?.also {
                            // Example: "3.4" reports true and "3.3" reports false. A missing key
                            // gives null, and a JSON number such as 3.3 arrives as a Double.
                            // Neither one equals the string "3.3", so both also report true.
                            val remoteVersionName = it["com.caltenor.learncolors"]
                            if (Timber.treeCount() > 0) Timber.d("remoteVersionName: $remoteVersionName")
                            // Any remote version other than the bundled one counts as an available update
                            updateListener.isUpdateAvailable(remoteVersionName != "3.3")
                        }
                    }
                }
            }
        }
    }
}
