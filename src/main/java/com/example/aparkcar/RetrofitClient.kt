package com.example.aparkcar

import com.example.aparkcar.models.SanctionErrorResponse
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Cliente Retrofit único. Añade el token de acceso a cada llamada, renueva la sesión una vez ante
 * un 401 y lleva a la pantalla de sanción ante un 403 SANCIONADO. Login y refresh quedan fuera:
 * de sus respuestas se ocupa AuthRepository.
 */
object RetrofitClient {

    private val gson = Gson()

    val instance: ApiService by lazy { crearApi(clienteConSesion()) }

    @JvmName("obtenerInstancia")
    fun getInstance(): ApiService = instance

    /**
     * El refresh va por un cliente propio: el autenticador espera su respuesta y no debe ocupar
     * el mismo dispatcher que las llamadas que esperan.
     */
    private val authRepository by lazy { AuthRepository(crearApi(OkHttpClient()), gson) }

    private fun crearApi(client: OkHttpClient): ApiService =
        Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(ApiService::class.java)

    private fun esLlamadaDeAuth(request: Request): Boolean {
        val path = request.url.encodedPath
        return path.endsWith("/auth/login") || path.endsWith("/auth/refresh")
    }

    private fun conToken(request: Request, token: String): Request =
        request.newBuilder().header("Authorization", "Bearer $token").build()

    private fun clienteConSesion(): OkHttpClient {
        val tokenInterceptor = Interceptor { chain ->
            val request = chain.request()
            if (esLlamadaDeAuth(request)) return@Interceptor chain.proceed(request)
            val token = SessionManager.getAccessToken()
            val response = chain.proceed(if (token.isNullOrBlank()) request else conToken(request, token))
            if (response.code == 403) {
                // peekBody deja el cuerpo intacto para quien hizo la llamada.
                val raw = response.peekBody(Long.MAX_VALUE).string()
                val sancion = runCatching { gson.fromJson(raw, SanctionErrorResponse::class.java) }.getOrNull()
                if (sancion?.code == "SANCIONADO") {
                    SessionNavigation.redirectToSanctionBlock(raw, SessionManager.getUserEmail())
                }
            }
            response
        }

        // OkHttp llama al autenticador con cada 401; devolver null entrega el 401 al llamador.
        val renovarSesion = Authenticator { _, response ->
            val request = response.request
            if (esLlamadaDeAuth(request)) return@Authenticator null
            synchronized(this) {
                // Otra llamada ya renovó la sesión mientras esta esperaba: se reintenta con ese token.
                val actual = SessionManager.getAccessToken()
                if (!actual.isNullOrBlank() && request.header("Authorization") != "Bearer $actual") {
                    return@Authenticator conToken(request, actual)
                }
                val refreshToken = SessionManager.getRefreshToken()
                // Solo un intento: si la llamada ya se reintentó, o no hay refresh token, se cierra sesión.
                val intento = if (response.priorResponse == null && !refreshToken.isNullOrBlank()) {
                    runBlocking { authRepository.refresh(refreshToken) }
                } else {
                    null
                }
                val auth = intento?.getOrNull()
                if (auth == null) {
                    // Una cuenta sancionada entretanto va a la pantalla de sanción, no a la bienvenida.
                    val sancion = (intento?.exceptionOrNull() as? SanctionBlockedException)?.sanction
                    val email = SessionManager.getUserEmail()
                    SessionManager.clearAuthState()
                    if (sancion != null) {
                        SessionNavigation.redirectToSanctionBlock(gson.toJson(sancion), email)
                    } else {
                        SessionNavigation.redirectToAuthIfNeeded()
                    }
                    return@Authenticator null
                }
                SessionManager.saveTokens(auth.accessToken, auth.refreshToken)
                conToken(request, auth.accessToken)
            }
        }

        return OkHttpClient.Builder()
            .addInterceptor(tokenInterceptor)
            .authenticator(renovarSesion)
            .build()
    }
}
