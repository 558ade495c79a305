/*
 * Kotlin extensions: two toast shortcuts for any AppCompatActivity, and two View helpers that each
 * load an anim resource and start it on the receiving view.
 */
package com.caltenor.learncolors

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

/**
 * Small toast message
 */
fun AppCompatActivity.shortToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * Long toast message
 */
fun AppCompatActivity.longToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show()
}

/**
 * Starting an animation on a view replaces any animation already running on it.
 */
fun View.scaleUp() {
    val anim = AnimationUtils.loadAnimation(context, R.anim.scale_up)
    startAnimation(anim)
}

fun View.wobble() {
    val anim = AnimationUtils.loadAnimation(context, R.anim.wobble)
    startAnimation(anim)
}
