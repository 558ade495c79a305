/*
 * Wraps RecyclerView with a runtime switch; when it is off, both touch callbacks return false, so
 * the list neither scrolls nor consumes gestures.
 */
package com.caltenor.learncolors.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    private var isTouchEnabled = true

    fun enableTouch(enable: Boolean) {
        isTouchEnabled = enable
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isTouchEnabled) {
            super.onTouchEvent(event)
        } else false
    }

    /**
     * Not intercepting still lets touches reach child item views, so they can handle them while
     * list scrolling is off.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (isTouchEnabled) {
            super.onInterceptTouchEvent(event)
        } else false
    }
}
