/*
 * Plays one raw sound resource at a time through a single shared MediaPlayer and calls the caller
 * back when it ends. playSounds releases any current player, creates a new one and hooks its
 * callbacks. Completion releases the player and then runs the caller's callback. On a player
 * error, the error is reported to Sentry and the last sound is replayed with the same callback.
 * Setup exceptions and a zero resource release the player and run the callback at once.
 * stopPlayingAndRelease is the one teardown path.
 */
package com.caltenor.learncolors.utils

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler

import com.caltenor.learncolors.LearnColorsApp

import io.sentry.Sentry

import timber.log.Timber

class CustomMediaPlayer private constructor(){

    interface CompleteListener {
        fun onComplete()
    }

    companion object {
        private val lock = Any()
        private var sInstance: CustomMediaPlayer? = null
        val instance: CustomMediaPlayer
            get() {
                // Creation is guarded by lock, so concurrent first calls get the same instance.
                synchronized(lock) {
                    if (sInstance == null) {
                        sInstance = CustomMediaPlayer()
                    }
                }
                return sInstance!!
            }
    }

    private var mMediaPlayer: MediaPlayer? = null
    /**
     * The last non-zero resource passed to playSounds, which the error listener replays.
     */
    private var previousSound: Int = 0

    fun playSounds(sound: Int, completeListener: () -> Unit) {
        val applicationContext = LearnColorsApp.getInstance().applicationContext
        // A zero resource plays nothing: the else branch releases the player and completes at
        // once, so chained callers keep going.
        if (sound != 0) {
            previousSound = sound
            if (Timber.treeCount() > 0) {
                Timber.d("playSounds: $sound")
            }
            try {
                // Only one player exists at a time, so the previous one is stopped and released
                // before the new one is created.
                if (mMediaPlayer != null) {
                    stopPlayingAndRelease()
                }
                mMediaPlayer = MediaPlayer.create(applicationContext, sound)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setSubtitleAnchor(applicationContext, mMediaPlayer!!)
                }

                mMediaPlayer?.setOnCompletionListener {
                    if (Timber.treeCount() > 0) {
                        Timber.i("onComplete")
                    }
                    // The player is released before completeListener runs, so the callback can
                    // start the next sound on a fresh player.
                    stopPlayingAndRelease()
                    completeListener()
                }
                mMediaPlayer?.setOnErrorListener { _, what, extra ->
                    if (Timber.treeCount() > 0) {
                        Timber.e("MediaPlayer onError, what: $what extra: $extra")
                    }
                    // Only these two codes release the player here. For any other code, the
                    // replay's own release step in playSounds frees it.
                    when (what) {
                        MediaPlayer.MEDIA_ERROR_SERVER_DIED -> {
                            if (Timber.treeCount() > 0) {
                                Timber.e("onError, MEDIA_ERROR_SERVER_DIED -> reset mediaPlayer")
                            }
                            stopPlayingAndRelease()
                        }
                        MediaPlayer.MEDIA_ERROR_UNKNOWN -> {
                            if (Timber.treeCount() > 0) {
                                Timber.e("onError, MEDIA_ERROR_UNKNOWN -> reset mediaPlayer")
                            }
                            stopPlayingAndRelease()
                        }
                    }
                    Sentry.captureException(Throwable("MediaPlayerException -> what: $what extra: $extra"))
                    playSounds(previousSound, completeListener)
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener, and completeListener runs only from the replayed
                    // sound.
                    true
                }
                mMediaPlayer?.setOnPreparedListener { mp ->
                    if (Timber.treeCount() > 0) {
                        Timber.d("MediaPlayer setOnPreparedListener")
                    }
                    mp.start()
                }

            } catch (e: Exception) {
                if (Timber.treeCount() > 0) {
                    Timber.e("MediaPlayer Error: $e")
                }
                Sentry.captureException(Throwable("MediaPlayer Error: $e"))
                // An exception during setup ends the sound: the player is released and the
                // callback runs, so the caller is not left waiting.
                stopPlayingAndRelease()
                completeListener()
            }

        } else {
            if (Timber.treeCount() > 0) {
                Timber.e("Sound is 0!")
            }
            stopPlayingAndRelease()
            if (Timber.treeCount() > 0) {
                Timber.w("completeListener = $completeListener")
            }
            completeListener()
        }
    }

    /**
     * Sets a subtitle anchor on the player through reflection on hidden
     * SubtitleController APIs.
     */
    private fun setSubtitleAnchor(
        context: Context,
        mediaPlayer: MediaPlayer
    ) : MediaPlayer {
        // Every step uses reflection on hidden framework classes. A missing class, method or
        // failed access falls into the empty catch, and the player is returned unchanged.
        try {
            val timeProvider = Class.forName("android.media.MediaTimeProvider")
            val controller = Class.forName("android.media.SubtitleController")
            val anchor = Class.forName("android.media.SubtitleController\$Anchor")
            val listener = Class.forName("android.media.SubtitleController\$Listener")
            val constructor =
                controller.getConstructor(Context::class.java, timeProvider, listener)
            val subtitleInstance = constructor.newInstance(context, null, null)

            val field = controller.getDeclaredField("mHandler")
            field.isAccessible = true
            try {
                // Handler() binds to the calling thread's Looper and throws if that thread has
                // none, and the outer catch absorbs that.
                field.set(subtitleInstance, Handler())
            } catch (ignored: IllegalAccessException) {
                return mediaPlayer
            } finally {
                field.isAccessible = false
            }

            val method = mediaPlayer.javaClass.getMethod(
                "setSubtitleAnchor",
                controller,
                anchor
            )
            // The anchor argument is null, so only the controller is attached to the player.
            method.invoke(mediaPlayer, subtitleInstance, null)
            // Skip anything that failed, play without subtitles.
        } catch (e: Exception) {
        }
        return mediaPlayer
    }

    /**
     * Media player needs to be released properly
     */
    fun stopPlayingAndRelease() {
        // Nothing happens when no player exists, so repeated calls are no-ops.
        if (mMediaPlayer != null) {
            if (mMediaPlayer!!.isPlaying) {
                // stop runs only while the player is playing. reset and then release follow in
                // that order, and nulling the field marks that no player exists.
                mMediaPlayer!!.stop()
            }
            mMediaPlayer!!.reset()
            mMediaPlayer!!.release()
            mMediaPlayer = null
            if (Timber.treeCount() > 0) {
                Timber.d("stopped")
            }
        }
    }
}
