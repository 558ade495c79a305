/*
 * Drives the CustomMediaPlayer singleton against ShadowMediaPlayer, where every raw sound lasts
 * SOUND_MS. A sound starts within 10 ms and calls back once it completes. An error releases that
 * player and plays the same sound on a new one. Sound 0, or a source that fails to open, calls
 * back at once.
 */
package com.caltenor.learncolors.utils

import android.media.MediaPlayer
import com.caltenor.learncolors.AppHost
import com.caltenor.learncolors.R
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

class CustomMediaPlayerTest : AppHost() {

    private val player = CustomMediaPlayer.instance
    private var completed = 0

    @Test
    fun playsASoundAndCallsBackWhenItCompletes() {
        player.playSounds(R.raw.red_speak) { completed++ }
        advance(10)
        assertEquals(State.STARTED, players.last().state)
        // Just before the end nothing has completed; 200 ms more passes the 500 ms length, and the
        // player ends up released.
        advance(SOUND_MS - 100L)
        assertEquals(0, completed)
        advance(200)
        assertEquals(1, completed)
        assertEquals(State.END, players.last().state)
    }

    @Test
    fun anErrorReleasesThePlayerAndPlaysTheSoundAgain() {
        player.playSounds(R.raw.red_speak) { completed++ }
        val failed = players.last()
        failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertEquals(State.END, failed.state)
        assertNotSame(failed, players.last())
        assertEquals(R.raw.red_speak, lastSound)
        advance(SOUND_MS + 100L)
        assertEquals(1, completed)
    }

    @Test
    fun soundZeroAndASoundThatCannotBeOpenedCompleteAtOnce() {
        val created = players.size
        player.playSounds(0) { completed++ }
        assertEquals(1, completed)
        assertEquals(created, players.size)

        // Registering an IOException for this data source makes opening it fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.red_speak}"), IOException())
        player.playSounds(R.raw.red_speak) { completed++ }
        assertEquals(2, completed)
    }
}
