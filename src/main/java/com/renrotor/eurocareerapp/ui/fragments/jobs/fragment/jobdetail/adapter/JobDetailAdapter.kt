package com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renrotor.eurocareerapp.R
import com.squareup.picasso.Picasso

/**
 * Each entry is an image URL; the list size sets the item count, one image per row.
 */
class JobDetailAdapter (private val imageUrls : List<String>  ) :
    RecyclerView.Adapter<JobDetailAdapter.ViewHolder>() {
    /**
     * Create a ViewHolder for the RecyclerView Adapter
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imgJobIcon: ImageView
        val view:View

        init {
            this.view = itemView
            // Looked up once per holder so binding never repeats the view search.
            imgJobIcon = itemView.findViewById(R.id.img_jobDetail)
        }
    }

    /**
     * Initialize the view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item.
        val viewHolderItem = LayoutInflater.from(parent.context).inflate(R.layout.job_detail_item_layout, parent, false)
        return ViewHolder(viewHolderItem)
    }

    /**
     * Loads the image URL at [position] into [ViewHolder.imgJobIcon] when it is not empty
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Picasso throws on an empty path, so empty entries start no image load; a null path
        // clears what a recycled row still shows.
        if (imageUrls[position].isNotEmpty()){
            Picasso.get().load(imageUrls[position]).into(viewHolder.imgJobIcon)
        } else {
            Picasso.get().load(null as String?).into(viewHolder.imgJobIcon)
        }
    }
    override fun getItemCount() = imageUrls.size
}
