/*
 * Builds a compound view from a layout holding two images and routes taps on either one to the
 * presenter. Each tap logs an analytics button-press event labelled with the tapped view, then
 * passes the stored name to onTitleClicked. Call setName and setPresenter before any tap, because
 * both fields are lateinit and an earlier tap throws UninitializedPropertyAccessException.
 * setTitle and setImage load drawable resources through Glide.
 */
package com.caltenor.learncolors.colors.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.caltenor.learncolors.R
import com.caltenor.learncolors.colors.ColorsPresenter
import com.caltenor.learncolors.utils.CustomAnalyticsManager

class LearnColorView(context: Context?, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private lateinit var name: String

    private val ivTitle: AppCompatImageView
    private val ivImage: AppCompatImageView
    private lateinit var presenter: ColorsPresenter


    init {
        // Passing this with attachToRoot set to true adds the layout's children to this view, so
        // the lookups below find them.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_learn_view_layout, this, true)
        ivTitle = view.findViewById(R.id.ivTitle)
        ivImage = view.findViewById(R.id.ivImage)

        ivTitle.setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Title")
            presenter.onTitleClicked(name)
        }
        ivImage.setOnClickListener {
            CustomAnalyticsManager.getInstance().buttonPressEvent("Image")
            presenter.onTitleClicked(name)
        }
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setTitle(@DrawableRes title: Int) {
        // Caches every variant on disk and skips transformations and animation, so the drawable
        // appears unaltered and without a crossfade.
        Glide.with(ivTitle).load(title)
            .apply(RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontTransform()
                .dontAnimate()
            )
            .into(ivTitle)
    }

    fun setImage(@DrawableRes image: Int) {
        Glide.with(ivImage).load(image)
            .apply(RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontTransform()
                .dontAnimate()
            )
            .into(ivImage)
    }

    fun setPresenter(presenter: ColorsPresenter) {
        this.presenter = presenter
    }

}
