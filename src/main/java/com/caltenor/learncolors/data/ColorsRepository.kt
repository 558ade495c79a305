/*
 * Holds a fixed catalogue of 48 colour entries, maps their names to spoken-sound resources, and
 * builds a six-round card game that a timer rebuilds every three seconds. One shared instance
 * comes from getInstance. Its constructor fills colorsList before generating the first game,
 * because generation draws from that list. A background RxJava interval calls generateCardsGame
 * repeatedly, and the synchronized methods keep that thread and callers of getCardsGame or
 * getColorsList from using the lists at the same time. destroy stops the timer and drops the
 * shared instance.
 */
package com.caltenor.learncolors.data

import androidx.annotation.RawRes
import com.caltenor.learncolors.R
import com.caltenor.learncolors.models.CardGame
import com.caltenor.learncolors.models.Color
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.sentry.Sentry
import timber.log.Timber
import java.util.Random
import java.util.concurrent.TimeUnit

class ColorsRepository {

    companion object {
        /**
         * Number of rounds in a game. Each round uses four colours, so one game uses 24 of the 48
         * entries.
         */
        const val CARDS_GAME_ROUND_NUMBER = 6
        /**
         * Seconds between regenerations. This is also the delay before the first tick, because
         * interval waits one period before its first emission.
         */
        private const val CARDS_GENERATOR_INTERVAL = 3L

        private var sInstance: ColorsRepository? = null
        fun getInstance(): ColorsRepository {
            // Created on the first call. destroy sets it back to null, so the next call builds a
            // fresh repository with a new timer.
            if (sInstance == null) { sInstance = ColorsRepository() }
            return sInstance!!
        }
    }

    /**
     * Replaced rather than cleared by createColorsList, so a reference handed out earlier keeps
     * its old contents.
     */
    private var colorsList: ArrayList<Color> = ArrayList()
    /**
     * Starts empty. Each generation assigns a new list instead of changing this one, so a list
     * already returned by getCardsGame stays the same while the timer runs.
     */
    private var cardsGameList: ArrayList<CardGame> = ArrayList()
    /**
     * Handle to the regeneration timer, kept so destroy can stop it.
     */
    private val cardsGameGeneratorDisposable: Disposable

    init {

        // The order matters because generateCardsGame shuffles colorsList. With an empty list the
        // first loop would pick nothing and the game would be empty.
        createColorsList()
        generateCardsGame()

        // By default interval runs on RxJava's computation scheduler, so generateCardsGame is
        // called off the main thread. onBackpressureDrop discards ticks that arrive while a run is
        // still busy. onErrorReturn turns a failure into one final value followed by completion,
        // which ends regeneration for good.
        cardsGameGeneratorDisposable = Flowable.interval(CARDS_GENERATOR_INTERVAL, TimeUnit.SECONDS)
            .onBackpressureDrop()
            .onErrorReturn { t ->
                if (Timber.treeCount() > 0) { Timber.e("cardsGameGeneratorDisposable, ERR: ${t.localizedMessage}") }
                Sentry.captureException(t)
                0L // the emitted value is ignored by the subscriber
            }
            .subscribe {
                generateCardsGame()
            }

    }


    @Synchronized
    private fun createColorsList() {
        // Logs only when a Timber tree is planted. The same guard is used in every logging call in
        // this class.
        if (Timber.treeCount() > 0) { Timber.d("createColorsList") }

        // Builds a fresh list on each call. Entries come in 12 colour groups of four: the plain
        // colour followed by three objects. All four in a group share the group's text drawable,
        // while each has its own picture (e.g. red, red_car, red_shoes and red_tomato all use
        // red_text).
        colorsList = ArrayList<Color>()
        colorsList.add(Color("red", R.drawable.red_text, R.drawable.red))
        colorsList.add(Color("red_car", R.drawable.red_text, R.drawable.red_car))
        colorsList.add(Color("red_shoes", R.drawable.red_text, R.drawable.red_shoes))
        colorsList.add(Color("red_tomato", R.drawable.red_text, R.drawable.red_tomato))
        colorsList.add(Color("yellow", R.drawable.yellow_text, R.drawable.yellow))
        colorsList.add(Color("yellow_banana", R.drawable.yellow_text, R.drawable.yellow_banana))
        colorsList.add(Color("yellow_sun", R.drawable.yellow_text, R.drawable.yellow_sun))
        colorsList.add(Color("yellow_sunflower", R.drawable.yellow_text, R.drawable.yellow_sunflower))
        colorsList.add(Color("blue", R.drawable.blue_text, R.drawable.blue))
        colorsList.add(Color("blue_hat", R.drawable.blue_text, R.drawable.blue_hat))
        colorsList.add(Color("blue_balloon", R.drawable.blue_text, R.drawable.blue_balloon))
        colorsList.add(Color("blue_sky", R.drawable.blue_text, R.drawable.blue_sky))
        colorsList.add(Color("brown", R.drawable.brown_text, R.drawable.brown))
        colorsList.add(Color("brown_bear", R.drawable.brown_text, R.drawable.brown_bear))
        colorsList.add(Color("brown_box", R.drawable.brown_text, R.drawable.brown_box))
        colorsList.add(Color("brown_chocolate", R.drawable.brown_text, R.drawable.brown_chocolate))
        colorsList.add(Color("green", R.drawable.green_text, R.drawable.green))
        colorsList.add(Color("green_cucumber", R.drawable.green_text, R.drawable.green_cucumber))
        colorsList.add(Color("green_frog", R.drawable.green_text, R.drawable.green_frog))
        colorsList.add(Color("green_tree", R.drawable.green_text, R.drawable.green_tree))
        colorsList.add(Color("light_blue", R.drawable.light_blue_text, R.drawable.light_blue))
        colorsList.add(Color("light_blue_bear", R.drawable.light_blue_text, R.drawable.light_blue_bear))
        colorsList.add(Color("light_blue_boat", R.drawable.light_blue_text, R.drawable.light_blue_boat))
        colorsList.add(Color("light_blue_socks", R.drawable.light_blue_text, R.drawable.light_blue_socks))
        colorsList.add(Color("orange", R.drawable.orange_text, R.drawable.orange))
        colorsList.add(Color("orange_fish", R.drawable.orange_text, R.drawable.orange_fish))
        colorsList.add(Color("orange_orange", R.drawable.orange_text, R.drawable.orange_orange))
        colorsList.add(Color("orange_traktor", R.drawable.orange_text, R.drawable.orange_traktor))
        colorsList.add(Color("pink", R.drawable.pink_text, R.drawable.pink))
        colorsList.add(Color("pink_flower", R.drawable.pink_text, R.drawable.pink_flower))
        colorsList.add(Color("pink_ice_cream", R.drawable.pink_text, R.drawable.pink_ice_cream))
        colorsList.add(Color("pink_shirt", R.drawable.pink_text, R.drawable.pink_shirt))
        colorsList.add(Color("purple", R.drawable.purple_text, R.drawable.purple))
        colorsList.add(Color("purple_butterfly", R.drawable.purple_text, R.drawable.purple_butterfly))
        colorsList.add(Color("purple_ball", R.drawable.purple_text, R.drawable.purple_ball))
        colorsList.add(Color("purple_grapes", R.drawable.purple_text, R.drawable.purple_grapes))
        colorsList.add(Color("white", R.drawable.white_text, R.drawable.white))
        colorsList.add(Color("white_egg", R.drawable.white_text, R.drawable.white_egg))
        colorsList.add(Color("white_dove", R.drawable.white_text, R.drawable.white_dove))
        colorsList.add(Color("white_bottle", R.drawable.white_text, R.drawable.white_bottle))
        colorsList.add(Color("gray", R.drawable.gray_text, R.drawable.gray))
        colorsList.add(Color("gray_bike", R.drawable.gray_text, R.drawable.gray_bike))
        colorsList.add(Color("gray_cat", R.drawable.gray_text, R.drawable.gray_cat))
        colorsList.add(Color("gray_robot", R.drawable.gray_text, R.drawable.gray_robot))
        colorsList.add(Color("black", R.drawable.black_text, R.drawable.black))
        colorsList.add(Color("black_dog", R.drawable.black_text, R.drawable.black_dog))
        colorsList.add(Color("black_pants", R.drawable.black_text, R.drawable.black_pants))
        colorsList.add(Color("black_tire", R.drawable.black_text, R.drawable.black_tire))

    }

    fun getColorsList(): ArrayList<Color> {
        // Rebuilds the catalogue before returning it, so edits a caller made to an earlier
        // returned list are not carried over. The returned list is the repository's own, not a
        // copy.
        createColorsList()
        return colorsList
    }

    fun getShuffleList(): ArrayList<Color> {
        // shuffled returns a new list, so removals made by generateCardsGame leave colorsList
        // intact. The cast relies on that new list being an ArrayList.
        return colorsList.shuffled() as ArrayList<Color>
    }

    @RawRes
    fun getSpeakSound(colorName: String): Int {
        // Maps a colour entry's name to its spoken raw sound. Most names match a file with the
        // same stem, but yellow_sunflower uses yellow_flower_speak. Any name not listed gives 0,
        // which callers must treat as no sound.
        return when (colorName) {
            "yellow_banana" -> R.raw.yellow_banana_speak
            "light_blue_socks" -> R.raw.light_blue_socks_speak
            "white_egg" -> R.raw.white_egg_speak
            "black_tire" -> R.raw.black_tire_speak
            "yellow_sunflower" -> R.raw.yellow_flower_speak
            "white_bottle" -> R.raw.white_bottle_speak
            "brown_chocolate" -> R.raw.brown_chocolate_speak
            "orange" -> R.raw.orange_speak
            "brown_box" -> R.raw.brown_box_speak
            "purple" -> R.raw.purple_speak
            "gray_bike" -> R.raw.gray_bike_speak
            "pink_flower" -> R.raw.pink_flower_speak
            "yellow" -> R.raw.yellow_speak
            "yellow_sun" -> R.raw.yellow_sun_speak
            "blue_hat" -> R.raw.blue_hat_speak
            "blue_sky" -> R.raw.blue_sky_speak
            "green_cucumber" -> R.raw.green_cucumber_speak
            "green_frog" -> R.raw.green_frog_speak
            "green_tree" -> R.raw.green_tree_speak
            "purple_grapes" -> R.raw.purple_grapes_speak
            "brown_bear" -> R.raw.brown_bear_speak
            "light_blue" -> R.raw.light_blue_speak
            "red" -> R.raw.red_speak
            "blue" -> R.raw.blue_speak
            "gray" -> R.raw.gray_speak
            "pink" -> R.raw.pink_speak
            "black" -> R.raw.black_speak
            "brown" -> R.raw.brown_speak
            "green" -> R.raw.green_speak
            "gray_cat" -> R.raw.gray_cat_speak
            "white" -> R.raw.white_speak
            "white_dove" -> R.raw.white_dove_speak
            "pink_shirt" -> R.raw.pink_shirt_speak
            "orange_traktor" -> R.raw.orange_traktor_speak
            "orange_fish" -> R.raw.orange_fish_speak
            "black_pants" -> R.raw.black_pants_speak
            "light_blue_bear" -> R.raw.light_blue_bear_speak
            "light_blue_boat" -> R.raw.light_blue_boat_speak
            "red_car" -> R.raw.red_car_speak
            "orange_orange" -> R.raw.orange_orange_speak
            "purple_ball" -> R.raw.purple_ball_speak
            "red_tomato" -> R.raw.red_tomato_speak
            "black_dog" -> R.raw.black_dog_speak
            "purple_butterfly" -> R.raw.purple_butterfly_speak
            "red_shoes" -> R.raw.red_shoes_speak
            "gray_robot" -> R.raw.gray_robot_speak
            "pink_ice_cream" -> R.raw.pink_ice_cream_speak
            "blue_balloon" -> R.raw.blue_balloon_speak
            else -> 0
        }
    }

    @RawRes
    fun getSound(colorName: String): Int {
        return when (colorName) {
            else -> 0
        }
    }


    @Synchronized
    fun getCardsGame(): ArrayList<CardGame> {
        // Builds a game first if none exists yet. The timer may replace the list a few seconds
        // later, so a caller holding the result keeps the older game until it asks again.
        if (cardsGameList.isEmpty()) { generateCardsGame() }
        return cardsGameList
    }

    @Synchronized
    private fun generateCardsGame() {

        // Works on a shuffled copy so entries can be removed without affecting colorsList. Every
        // removal below takes from this pool, so no entry appears twice in one game.
        val shuffleList = getShuffleList()
        val cardsGame = ArrayList<CardGame>()
        val random = Random()

        val randomColorsList = ArrayList<Color>()
        // Picks the target colours first. The emptiness check guards only this loop, and with 48
        // entries it never triggers.
        for (i in 0 until CARDS_GAME_ROUND_NUMBER) {
            if (shuffleList.isNotEmpty()) {
                randomColorsList.add(shuffleList.removeAt(random.nextInt(shuffleList.size)))
            }
        }

        // Each round takes three distractors from the remaining pool with no guard, so the pool
        // must still hold three per target. Worked numbers: 48 entries minus 6 targets leaves 42,
        // and minus 18 distractors leaves 24. Distractors can come from the target's own colour
        // group, since nothing filters them out.
        for (color in randomColorsList) {
            // The target is always at index 0 of the round's cards.
            val colorCards = listOf(
                color,
                shuffleList.removeAt(random.nextInt(shuffleList.size)),
                shuffleList.removeAt(random.nextInt(shuffleList.size)),
                shuffleList.removeAt(random.nextInt(shuffleList.size))
            )

            // The round is keyed by the target's name, e.g. "red_car".
            cardsGame.add(CardGame(color.name, colorCards))
        }

        // Assigned only at the end, so readers see either the old game or the complete new one.
        cardsGameList = cardsGame
    }

    fun destroy() {
        // Stops regeneration and clears the shared instance. This object keeps its lists, but
        // getInstance will now build a new repository.
        cardsGameGeneratorDisposable.dispose()
        sInstance = null
        if (Timber.treeCount() > 0) { Timber.e("destroy") }
    }

}
