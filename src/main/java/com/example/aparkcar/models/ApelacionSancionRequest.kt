/*
 * Request body for a sanction appeal: the user's email and the description.
 */
package com.example.aparkcar.models

data class ApelacionSancionRequest(
    val email: String,
    val descripcion: String
)
