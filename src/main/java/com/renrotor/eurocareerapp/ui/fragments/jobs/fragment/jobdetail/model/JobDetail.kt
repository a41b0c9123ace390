/*
 * Mutable data holder wrapping a single Int value named pic.
 */
package com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail.model

data class JobDetail(var pic: Int)
