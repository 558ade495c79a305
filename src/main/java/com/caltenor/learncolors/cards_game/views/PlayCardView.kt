/*
 * Draws one playing card made of an image, a title image and a bordered frame that takes taps. XML
 * attribute drawables show first. initData then loads the color's assets, resets a white border
 * and sets the listener, and updateBorder marks the card right or wrong.
 */
package com.caltenor.learncolors.cards_game.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.caltenor.learncolors.LearnColorsApp
import com.caltenor.learncolors.R
import com.caltenor.learncolors.models.Color
import com.caltenor.learncolors.scaleUp
import com.caltenor.learncolors.wobble

class PlayCardView(context: Context?, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

	private var ivTitle: AppCompatImageView? = null
	private var ivImage: AppCompatImageView? = null
	private var flCardBorder: FrameLayout? = null
	private lateinit var color: Color

	init {
		// With a null context nothing is inflated, the three views stay null and later calls on
		// them are skipped by the safe calls.
		context?.let {
			val view = LayoutInflater.from(context).inflate(R.layout.playing_card_layout, this, true)
			ivTitle = view.findViewById(R.id.ivTitle)
			ivImage = view.findViewById(R.id.ivImage)
			flCardBorder = view.findViewById(R.id.flCardBorder)

			// indices into R.styleable.PlayCardView: 0 border, 1 image, 2 title
			val typedAttributes = context.obtainStyledAttributes(attrs, R.styleable.PlayCardView, 0, 0)
			val image = typedAttributes.getDrawable(1)
			val title = typedAttributes.getDrawable(2)
			val border = typedAttributes.getDrawable(0)
			// The drawables are read before recycle, because a TypedArray must not be used after
			// it.
			typedAttributes.recycle()

			ivTitle?.apply {
				setImageDrawable(title)
			}
			ivImage?.apply {
				setImageDrawable(image)
			}
			flCardBorder?.apply {
				background = border
			}
		}
	}

	fun initData(color: Color, clickListener: () -> Unit) {
		this@PlayCardView.color = color
		ivTitle?.let {
			// Loading with the application context keeps the request independent of this view's
			// lifecycle. The options keep the asset untransformed and unanimated.
			Glide.with(LearnColorsApp.getInstance().applicationContext)
				.load(color.title)
				.apply(
					RequestOptions()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.dontTransform()
						.dontAnimate()
				).into(it)
		}
		ivImage?.let {
			Glide.with(LearnColorsApp.getInstance().applicationContext)
				.load(color.image)
				.apply(
					RequestOptions()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.dontTransform()
						.dontAnimate()
				).into(it)
		}
		flCardBorder?.apply {
			// Resetting to white clears a green or red border left from a previous round on the
			// same card.
			background = ContextCompat.getDrawable(context, R.drawable.border_line_white)
			setOnClickListener { clickListener() }
		}
	}

	fun updateBorder(correct: Boolean) {
		flCardBorder?.apply {
			background = if (correct) {
				this@PlayCardView.scaleUp()
				ContextCompat.getDrawable(context, R.drawable.border_line_green)
			} else {
				this@PlayCardView.wobble()
				ContextCompat.getDrawable(context, R.drawable.border_line_red)
			}
		}
		// translationZ exists only from Lollipop on; raising it draws the answered card above its
		// sibling cards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			translationZ = 1f
		}
	}
}
