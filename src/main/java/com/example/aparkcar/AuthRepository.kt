/*
 * Wraps the login, token-refresh and registration calls of ApiService and turns each HTTP outcome
 * into a Kotlin Result. A successful response yields its body. A 403 response is first checked for
 * a "SANCIONADO" payload, which raises SanctionBlockedException so callers can tell a sanctioned
 * account apart from other failures. Every other failure becomes an error whose message comes from
 * extraerMensajeAuth, with a default for each call.
 */
package com.example.aparkcar

import com.example.aparkcar.models.AuthResponse
import com.example.aparkcar.models.LoginRequest
import com.example.aparkcar.models.RefreshTokenRequest
import com.example.aparkcar.models.SanctionErrorResponse
import com.example.aparkcar.models.Usuario
import com.google.gson.Gson

class AuthRepository(
    private val apiService: ApiService = RetrofitClient.getInstance(),
    private val gson: Gson = Gson()
) {

    suspend fun login(email: String, password: String, rememberMe: Boolean): Result<AuthResponse> {
        // runCatching is inline, so the return on success exits login directly. Any throw inside,
        // whether a network error, the null-body error or SanctionBlockedException, ends as
        // Result.failure.
        return runCatching {
            val response = apiService.login(LoginRequest(email = email, password = password, rememberMe = rememberMe))
            if (response.isSuccessful) {
                return Result.success(response.body() ?: error("Respuesta vacía del servidor"))
            }
            if (response.code() == 403) {
                // The error body is read into raw only once, and that same text feeds both the
                // sanction parse and the message.
                val raw = response.errorBody()?.string().orEmpty()
                // A non-JSON body makes Gson throw, and getOrNull turns that into null so the
                // generic 403 path runs.
                val sanctionPayload = runCatching {
                    gson.fromJson(raw, SanctionErrorResponse::class.java)
                }.getOrNull()

                if (sanctionPayload?.code == "SANCIONADO") {
                    throw SanctionBlockedException(sanctionPayload)
                }

                val message = extraerMensajeAuth(raw, defaultMessage = "Acceso denegado")
                error(message)
            }

            // This body is trimmed, so a plain-text body such as "  Bad password\n" is shown as
            // "Bad password".
            val raw = response.errorBody()?.string()?.trim().orEmpty()
            val message = extraerMensajeAuth(raw, defaultMessage = "Credenciales inválidas")
            error(message)
        }
    }

    suspend fun refresh(refreshToken: String): Result<AuthResponse> {
        return runCatching {
            val response = apiService.refresh(RefreshTokenRequest(refreshToken = refreshToken))
            if (response.isSuccessful) {
                return Result.success(response.body() ?: error("Respuesta vacía del servidor"))
            }
            // This mirrors the 403 handling in login; only the fallback message differs.
            if (response.code() == 403) {
                val raw = response.errorBody()?.string().orEmpty()
                val sanctionPayload = runCatching {
                    gson.fromJson(raw, SanctionErrorResponse::class.java)
                }.getOrNull()
                if (sanctionPayload?.code == "SANCIONADO") {
                    throw SanctionBlockedException(sanctionPayload)
                }
                val message = extraerMensajeAuth(raw, defaultMessage = "No se pudo refrescar la sesión")
                error(message)
            }

            val raw = response.errorBody()?.string()?.trim().orEmpty()
            val message = extraerMensajeAuth(raw, defaultMessage = "No se pudo refrescar la sesión")
            error(message)
        }
    }

    suspend fun register(nombre: String, email: String, password: String): Result<Unit> {
        return runCatching {
            val response = apiService.registrar(
                Usuario(
                    nombre = nombre,
                    email = email,
                    password = password
                )
            )
            // The body is ignored, so every non-2xx status gives this same fixed message.
            if (!response.isSuccessful) {
                error("No se pudo crear el usuario")
            }
        }
    }

    // Uses the "message" field of a JSON error body when present, otherwise the raw body.
    private fun extraerMensajeAuth(raw: String, defaultMessage: String): String {
        if (raw.isBlank()) return defaultMessage

        val parsed = runCatching {
            gson.fromJson(raw, Map::class.java)
        }.getOrNull()

        // Only a string "message" counts. For example, {"message":" Bloqueado "} gives
        // "Bloqueado", while a missing key or a non-string value falls back to the raw text.
        val message = (parsed?.get("message") as? String)?.trim().orEmpty()
        if (message.isNotBlank()) {
            return message
        }

        return raw
    }
}
