/*
 * Describes a garage parking space as exchanged in JSON through Gson, with hourly price,
 * coordinates, validation state, owner, occupancy and rating summary.
 */
package com.example.aparkcar.models

import com.google.gson.annotations.SerializedName

/**
 * Each annotated property maps to the JSON key of the same name; estado is the only mutable
 * property and starts as PENDIENTE when the constructor gets no value for it.
 */
data class PlazaGaraje(
    val id: Long,
    @SerializedName("direccion") val direccion: String?,
    @SerializedName("precioHora") val precioHora: Double,
    @SerializedName("latitud") val latitud: Double,
    @SerializedName("longitud") val longitud: Double,
    @SerializedName("dimensiones") val dimensiones: String?,
    @SerializedName("estadoValidacion") val estadoValidacion: String?,
    @SerializedName("documentoUrl") val documentoUrl: String?,
    @SerializedName("fotoUrl") val fotoUrl: String?,
    @SerializedName("propietarioId") val propietarioId: Long,
    @SerializedName("activo") val activo: Boolean = true,
    @SerializedName("ocupada") val ocupada: Boolean = false,
    @SerializedName("motivoRechazo") val motivoRechazo: String? = null,
    @SerializedName("valoracionMedia") val valoracionMedia: Double? = null,
    @SerializedName("valoracionesTotal") val valoracionesTotal: Long = 0,
    var estado: String? = "PENDIENTE",
)
