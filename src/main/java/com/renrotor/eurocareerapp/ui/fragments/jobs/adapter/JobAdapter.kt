package com.renrotor.eurocareerapp.ui.fragments.jobs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrotor.eurocareeradminapp.model.jobs.JobResponse
import com.renrotor.eurocareerapp.R
import com.squareup.picasso.Picasso

class JobAdapter(
    private var allJobs: ArrayList<JobResponse.Product>,
    val jobClickInterface: JobClickInterface,

    ) : RecyclerView.Adapter<JobAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_jobTitle: TextView = itemView.findViewById( R.id.tv_jobTitle)
        val tv_fullTime: TextView = itemView.findViewById( R.id.textView4)
        val tv_country: TextView = itemView.findViewById( R.id.tv_counrty)
        val tv_company: TextView = itemView.findViewById( R.id.tv_company)
        val img_jobIcon: ImageView = itemView.findViewById( R.id.img_jobIcon)
        val view: View = itemView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.job_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = allJobs[position]
        // imageUrl must be non-null here, or binding throws.
        val images = item.imageUrl!!

        // Split the imageUrl by comma and trim spaces
        val imageList = images.split(",").map { it.trim() }

        // imageUrl may hold several comma-separated URLs, and only the first is shown; "a.png,
        // b.png" loads a.png. If the first entry is empty, no load is started and a null path
        // clears what a recycled row still shows.
        if (imageList.isNotEmpty() && imageList[0].isNotEmpty()) {
            // Load the first image
            Picasso.get().load(imageList[0]).into(holder.img_jobIcon)
        } else {
            Picasso.get().load(null as String?).into(holder.img_jobIcon)
        }

        holder.tv_jobTitle.text = item.title
        holder.tv_country.text = item.country
        // "EU" rows show only the job type. Other rows add the province first, as "<province> -
        // Full time". Any isFullJob other than 1 shows as part time.
        if(item.country == "EU"){
            holder.tv_fullTime.text = if (item.isFullJob == 1) "Full time" else "Part time"
        }
        else{
            holder.tv_fullTime.text = "${item.province} - ${if (item.isFullJob == 1) "Full time" else "Part time"}"
        }

        holder.view.setOnClickListener {
            jobClickInterface.onJobClick(item)
        }
    }

    override fun getItemCount(): Int {
        return allJobs.size
    }
}
