/*
 * Splash screen that shows its layout and initializes the colors repository. After an 800 ms
 * RxJava timer it opens MainActivity and finishes itself, so back navigation skips the splash.
 */
package com.caltenor.learncolors

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.caltenor.learncolors.data.ColorsRepository

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import timber.log.Timber

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Init ColorsRepository instance
        ColorsRepository.getInstance()

        Single.timer(800, TimeUnit.MILLISECONDS)
            .onErrorReturn {
                if (Timber.treeCount() > 0) {
                    Timber.e("Single.timer, ERR: ${it.localizedMessage}")
                }
                // On a timer error the error is logged and replaced with 0, so the move to
                // MainActivity still happens.
                0L
            }
            .subscribe { _, _ ->
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
    }
}
