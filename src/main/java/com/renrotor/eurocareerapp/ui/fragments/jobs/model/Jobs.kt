/*
 * Mutable data holder pairing three text fields with one Int icon.
 */
package com.renrotor.eurocareerapp.ui.fragments.jobs.model

data class Jobs(var title: String, var company: String,var location:String, var icon: Int)
