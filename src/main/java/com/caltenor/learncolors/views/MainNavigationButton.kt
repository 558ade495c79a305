/*
 * Builds a navigation button from a layout that it inflates into itself, then fills that layout
 * from XML attributes: a background for the whole view, plus an image and a title for its child
 * views.
 */
package com.caltenor.learncolors.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.caltenor.learncolors.R

class MainNavigationButton(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        // Because attachToRoot is true, inflate returns this view itself, so the background set
        // below applies to the button.
        val root = LayoutInflater.from(context).inflate(R.layout.main_navigation_button_layout, this, true)

        // Attribute indices of the MainNavigationButton styleable: background, image, title
        val ta = context!!.obtainStyledAttributes(attrs, R.styleable.MainNavigationButton, 0, 0)
        val backgroundDrawable = ta.getDrawable(0)
        val imageDrawable = ta.getDrawable(1)
        val textTitle = ta.getString(2)
        // All values are read before recycle, since the TypedArray must not be used after it is
        // recycled.
        ta.recycle()

        root.background = backgroundDrawable
        findViewById<AppCompatTextView>(R.id.tvTitle).apply {
            text = textTitle
        }
        findViewById<AppCompatImageView>(R.id.ivImage).apply {
            setImageDrawable(imageDrawable)
        }
    }
}
