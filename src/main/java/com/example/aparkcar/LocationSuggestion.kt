/*
 * Holds one place suggestion as a short name plus its full address.
 */
package com.example.aparkcar

data class LocationSuggestion(
    val name: String,
    val fullAddress: String
)
