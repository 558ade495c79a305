/*
 * Shows a fixed list of colors in a RecyclerView, one LearnColorView per item, and passes sound
 * playback to the shared presenter. Each bound view gets the color's name, title, image and the
 * presenter. Recycled holders have their Glide requests on ivImage and ivTitle cleared.
 */
package com.caltenor.learncolors.colors.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.caltenor.learncolors.R
import com.caltenor.learncolors.colors.ColorsPresenter
import com.caltenor.learncolors.colors.views.LearnColorView
import com.caltenor.learncolors.models.Color
import io.sentry.Sentry
import timber.log.Timber

class LearnColorsAdapter(private val colors: List<Color>,
                         private val presenter: ColorsPresenter) : RecyclerView.Adapter<LearnColorsAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.custom_learn_view_item, parent, false)
        return VH(layout)
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(colors[position])
    }

    /**
     * position must be a valid index into colors; the lookup on the next line runs outside the try
     * block, so a bad index throws to the caller.
     */
    fun playSound(position: Int) {
        Timber.d("playSound, ${colors[position].name}")
        try {
            presenter.playSounds(colors[position].name)
        } catch (e: Throwable) {
            // Any Throwable from the presenter is wrapped with its text and reported to Sentry
            // rather than rethrown.
            Sentry.captureException(Throwable("playSounds, attempt to playSounds, ERR: $e"))
        }
    }

    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        // Clearing the Glide request stops a reused holder from briefly showing its previous
        // color's image.
        Glide.with(holder.itemView.findViewById<AppCompatImageView>(R.id.ivImage)).clear(holder.itemView.findViewById<AppCompatImageView>(R.id.ivImage))
        Glide.with(holder.itemView.findViewById<AppCompatImageView>(R.id.ivTitle)).clear(holder.itemView.findViewById<AppCompatImageView>(R.id.ivTitle))
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val learnColorView: LearnColorView = itemView.findViewById(R.id.customLearnView)

        fun bind(color: Color) {
            Timber.d("bind: $color")
            learnColorView.setName(color.name)
            learnColorView.setTitle(color.title)
            learnColorView.setImage(color.image)
            learnColorView.setPresenter(presenter)
        }
    }
}
