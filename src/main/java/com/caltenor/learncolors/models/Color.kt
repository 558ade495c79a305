/*
 * Holds a color name with two Int values, printed space-separated inside CardGame's list output.
 */
package com.caltenor.learncolors.models

class Color (
    val name: String,
    val title: Int,
    val image: Int
) {

    override fun toString(): String {
        return "$name $title $image"
    }
}
