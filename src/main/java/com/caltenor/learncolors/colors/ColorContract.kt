/*
 * Pairs a view interface, which steps through, resets or fills a list of colors, with a presenter
 * interface that takes clicks, autoplay, random, lock and sound requests.
 */
package com.caltenor.learncolors.colors

import androidx.appcompat.app.AppCompatActivity
import com.caltenor.learncolors.models.Color
import java.util.ArrayList

interface ColorContract {

	interface ActivityView {
		fun moveToNext()
		fun moveToPrevious()
		fun homePressed()
		fun showLockToast()
		fun resetFirstItem()
		/**
		 * Implementers receive a mutable java.util.ArrayList, not a read-only List.
		 */
		fun onDataLoaded(colors: ArrayList<Color>)
	}

	interface Presenter {
		fun notifyLastItem(lastItemShowing: Boolean)
		fun reloadList()
		fun cancelAutoPlay()
		fun playSounds(colorName: String)
		fun stopSounds()
		fun onTitleClicked(colorName: String)
		fun onImageClicked(colorName: String)
		fun onLockClicked(isLocked: Boolean)
		fun onAutoPlayClicked(isAutoPlay: Boolean)
		fun onRandomClicked(isRandom: Boolean)
		fun onHomeClicked()
		fun subscribe()
		/**
		 * The only presenter method given the hosting activity, passed in on each call.
		 */
		fun onInfoClicked(activity: AppCompatActivity)
	}
}
