package com.example.aparkcar.models

import com.google.gson.annotations.SerializedName

/**
 * Modelo de FotoPlaza
 */
data class FotoPlaza(
    @SerializedName("id") val id: Long,
    @SerializedName("plazaId") val plazaId: Long,
    @SerializedName("fotoUrl") val fotoUrl: String,
    @SerializedName("orden") val orden: Int = 0,
    @SerializedName("creadaEn") val creadaEn: String? = null
)
