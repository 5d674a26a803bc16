/*
 * Appeal reply whose fields all default to null, so any of them may be absent.
 */
package com.example.aparkcar.models

data class ApelacionSancionResponse(
    val ok: Boolean? = null,
    val id: Long? = null,
    val mensaje: String? = null,
    val error: String? = null
)
