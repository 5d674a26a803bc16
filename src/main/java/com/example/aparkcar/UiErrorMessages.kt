/*
 * Turns failed Retrofit responses and thrown exceptions into short Spanish messages for the UI.
 * fromResponse tries three steps in order: known body keywords or status codes, then the message
 * the backend put in a JSON error body, then a message chosen by status code. fromResponse and
 * fromBody share the JSON parsing. looksLikePlazaMainPhotoError sorts a message by its keywords,
 * and fromException maps network exceptions.
 */
package com.example.aparkcar

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import javax.net.ssl.SSLHandshakeException
import org.json.JSONObject
import retrofit2.Response

/**
 * Mensajes cortos y amigables para mostrar en UI (siempre fallback seguro).
 */
object UiErrorMessages {

    fun fromResponse(
        response: Response<*>,
        fallback: String = "No se pudo completar la operacion. Intentalo de nuevo."
    ): String {
        // The error body is read once and kept raw for JSON parsing, while a lowercased copy is
        // used for keyword matching. If the read fails, the text is empty and only the status code
        // decides.
        val bodyRaw = runCatching { response.errorBody()?.string() }.getOrNull().orEmpty()
        val body = bodyRaw.lowercase(Locale.ROOT)
        val code = response.code()

        // 1) Casos conocidos por texto del cuerpo o codigo HTTP.
        val known = when {
            // The first match wins, so order matters. "no autorizado" in the body beats any status
            // code, and 401 or 403 beat the later keywords. For example, a 409 whose body contains
            // "ocupado" hits the conflict branch before the timetable branch.
            body.contains("no autorizado") -> "No tienes permisos para esta accion."
            code == 401 -> "Sesion expirada. Vuelve a iniciar sesion."
            code == 403 -> "No tienes permisos para esta accion."
            body.contains("incidencia abierta") -> "Ya tienes una incidencia abierta para esta reserva."
            body.contains("incidencia ya esta resuelta") -> "La incidencia ya esta resuelta."
            body.contains("transicion de estado no valida") -> "Ese cambio de estado no es valido."
            body.contains("ya has valorado") -> "Ya has valorado esa reserva."
            body.contains("conflicto") || code == 409 -> "No se pudo completar por un conflicto de datos."
            body.contains("pasado") -> "No puedes realizar esta accion en fechas pasadas."
            // For example, a 400 with a body containing "ocupado" returns "Ese horario ya no esta
            // disponible."
            body.contains("ocupado") -> "Ese horario ya no esta disponible."
            body.contains("cancelarse") -> "Ya no es posible cancelar esta reserva."
            body.contains("comenzado") -> "Esta reserva ya ha empezado. No puede cancelarse."
            else -> null
        }
        if (known != null) return known

        // 2) Mensaje que envia el backend, si lo hay.
        parseBackendMessage(bodyRaw)?.takeIf { it.isNotBlank() }?.let { return it }

        // 3) Fallback por codigo HTTP.
        return when {
            // This is reached only when no keyword matched and the body gave no usable message.
            // For example, a 422 with an empty body gets the photo message, a 503 gets the server
            // message, and a 404 gets the fallback.
            code == 422 -> "La foto no ha pasado la validacion automatica. Prueba con otra imagen."
            code in 500..599 -> "Servidor no disponible. Intentalo mas tarde."
            else -> fallback
        }
    }

    /** Mensaje que trae un cuerpo de error del backend, o null si no trae ninguno usable. */
    fun fromBody(raw: String): String? = parseBackendMessage(raw)

    /**
     * "message" is preferred over "error". An "error" that is only the generic invalid-request
     * text, in either spelling, is dropped. A body that is not a JSON object makes the constructor
     * throw, which returns null.
     */
    private fun parseBackendMessage(body: String): String? {
        if (body.isBlank()) return null
        return try {
            val json = JSONObject(body)
            val message = json.optString("message", "").trim()
            if (message.isNotEmpty()) return message
            val error = json.optString("error", "").trim()
            if (error.isNotEmpty() && error != "Peticion invalida" && error != "Petición inválida") error
            else null
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Location terms are checked first, so a message about the photo's "dirección" returns false.
     * "Documento no valido" returns false, but "La imagen del documento no es clara" returns true
     * because it mentions "imagen".
     */
    fun looksLikePlazaMainPhotoError(message: String): Boolean {
        val lower = message.lowercase(Locale.ROOT)
        // Errores de ubicacion no son de la foto
        if (lower.contains("direccion") ||
            lower.contains("dirección") ||
            lower.contains("coordenad") ||
            lower.contains("localizar")
        ) return false
        // Errores de documento que no mencionan la foto tampoco
        if ((lower.contains("documento") || lower.contains("nota simple")) &&
            !(lower.contains("foto") || lower.contains("imagen"))
        ) return false
        // Matching is by substring, so "moderac" covers both "moderación" and "moderacion", and
        // "abusiv" covers "abusivo" and "abusiva".
        return lower.contains("foto") ||
            lower.contains("imagen") ||
            lower.contains("selfie") ||
            lower.contains("moderac") ||
            lower.contains("contenido inapropiado") ||
            lower.contains("abusiv") ||
            lower.contains("baja confianza") ||
            lower.contains("plaza de garaje")
    }

    /**
     * The no-argument overload returns the no-connection message, which is also the default
     * fallback of the overload below.
     */
    fun fromException(): String = "Sin conexion. Revisa internet e intentalo de nuevo."

    /**
     * A null throwable gives the no-connection message. A non-network error such as
     * IllegalStateException gets the caller's fallback.
     */
    fun fromException(t: Throwable?, fallback: String = fromException()): String {
        if (t == null) return fromException()

        // All four specific exceptions are IOException subclasses, so they must come before the
        // IOException branch. Other throwables get the fallback, by default the no-connection
        // message.
        return when (t) {
            is SocketTimeoutException ->
                "La conexión está tardando demasiado. Reintenta en unos segundos."

            is UnknownHostException ->
                "Sin internet o servidor no disponible. Revisa tu conexión."

            is ConnectException ->
                "No se pudo conectar con el servidor. Inténtalo más tarde."

            is SSLHandshakeException ->
                "Conexión insegura/SSL. Revisa fecha/hora del dispositivo."

            is IOException ->
                "Error de red. Revisa internet e inténtalo de nuevo."

            else -> fallback
        }
    }
}
