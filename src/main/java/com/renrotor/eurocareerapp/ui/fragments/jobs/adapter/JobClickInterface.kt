/*
 * JobAdapter calls onJobClick with the job of the tapped row.
 */
package com.renrotor.eurocareerapp.ui.fragments.jobs.adapter

import com.renrotor.eurocareeradminapp.model.jobs.JobResponse

interface JobClickInterface{
        fun onJobClick(job: JobResponse.Product)
    }
