package com.example.aparkcar

/**
 * Ajustes de la app: cada uno se lee de una propiedad del sistema, si no de una variable de
 * entorno, y si no toma su valor por defecto.
 */
object AppConfig {

    /** Clave de Google Maps / Places (MAPS_API_KEY); vacía si no se ha configurado. */
    val mapsApiKey: String
        get() = ajuste("MAPS_API_KEY", "MAPS_API_KEY", "")

    /** URL base del backend, siempre acabada en "/" como pide Retrofit. */
    val baseUrl: String
        get() = ajuste("aparkcar.baseUrl", "APARKCAR_BASE_URL", "http://localhost:8080/")
            .let { if (it.endsWith("/")) it else "$it/" }

    /**
     * Convierte una ruta del servidor ("/uploads/foto.jpg") en URL absoluta contra [baseUrl].
     * Una URL ya absoluta se devuelve tal cual; null o en blanco da "".
     */
    fun uploadsUrl(path: String?): String {
        val ruta = path?.trim().orEmpty()
        if (ruta.isEmpty()) return ""
        if (ruta.startsWith("http://") || ruta.startsWith("https://")) return ruta
        return baseUrl + ruta.trimStart('/')
    }

    private fun ajuste(propiedad: String, entorno: String, porDefecto: String): String =
        System.getProperty(propiedad)?.takeIf { it.isNotBlank() }
            ?: System.getenv(entorno)?.takeIf { it.isNotBlank() }
            ?: porDefecto
}
