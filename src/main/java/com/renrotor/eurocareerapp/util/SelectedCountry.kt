/*
 * The three countries a user can choose.
 */
package com.renrotor.eurocareerapp.util

enum class SelectedCountry {
    AUSTRIA, CROATIA, EU
}
