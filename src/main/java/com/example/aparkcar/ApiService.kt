/*
 * Declares the backend's REST endpoints for Retrofit: each suspend method is one HTTP call whose
 * path placeholders such as {id} come from @Path arguments, whose @Query arguments become URL
 * parameters and whose @Body object is serialized by the converter the Retrofit instance carries.
 * Every method returns the raw retrofit2 Response, so an HTTP error status such as 401 or 409
 * arrives as a Response the caller inspects, while only network or conversion failures are thrown.
 * The groups cover authentication, users, sanctions, spaces, favourites, bookings, ratings,
 * incidents, notifications and admin analytics.
 */
package com.example.aparkcar

import com.example.aparkcar.models.ActualizarEstadoIncidenciaRequest
import com.example.aparkcar.models.AnalyticsOverview
import com.example.aparkcar.models.ApelacionSancionRequest
import com.example.aparkcar.models.ApelacionSancionResponse
import com.example.aparkcar.models.AuthResponse
import com.example.aparkcar.models.Favorito
import com.example.aparkcar.models.FcmTokenBody
import com.example.aparkcar.models.FotoPlaza
import com.example.aparkcar.models.Incidencia
import com.example.aparkcar.models.IncidenciaRequest
import com.example.aparkcar.models.LoginRequest
import com.example.aparkcar.models.Notificacion
import com.example.aparkcar.models.PlazaGaraje
import com.example.aparkcar.models.RefreshTokenRequest
import com.example.aparkcar.models.Reserva
import com.example.aparkcar.models.ResumenValoraciones
import com.example.aparkcar.models.SanctionErrorResponse
import com.example.aparkcar.models.Usuario
import com.example.aparkcar.models.UsuarioLite
import com.example.aparkcar.models.Valoracion
import com.example.aparkcar.models.ValoracionRequest
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API REST del backend de AParkCar. Las rutas son relativas a la URL base de AppConfig; las
 * llamadas protegidas llevan el token de acceso que añade RetrofitClient.
 */
interface ApiService {

    // --- Autenticacion ---
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    /**
     * Takes a RefreshTokenRequest body and answers with the same AuthResponse shape as login, so a
     * caller can store its tokens the same way.
     */
    @POST("api/auth/refresh")
    suspend fun refresh(@Body request: RefreshTokenRequest): Response<AuthResponse>

    /**
     * The whole Usuario object is the request body, and the server's copy of the created user
     * comes back.
     */
    @POST("api/auth/registro")
    suspend fun registrar(@Body usuario: Usuario): Response<Usuario>

    // --- Usuarios ---
    @GET("api/usuarios/{id}")
    suspend fun obtenerUsuario(@Path("id") id: Long): Response<UsuarioLite>

    @Multipart
    @POST("api/usuarios/{id}/foto")
    suspend fun subirFotoPerfil(@Path("id") id: Long, @Part foto: MultipartBody.Part): Response<UsuarioLite>

    /**
     * Response<Unit> means only the status code matters; any body is discarded.
     */
    @PUT("api/usuarios/{id}/fcm-token")
    suspend fun registrarFcmToken(@Path("id") id: Long, @Body body: FcmTokenBody): Response<Unit>

    // --- Sanciones ---
    @GET("api/sanciones/estado")
    suspend fun consultarEstadoSancion(@Query("email") email: String): Response<SanctionErrorResponse>

    /**
     * The appeal travels as a JSON body, unlike the status query above, which sends the email as a
     * URL parameter.
     */
    @POST("api/sanciones/apelaciones")
    suspend fun enviarApelacionSancion(@Body request: ApelacionSancionRequest): Response<ApelacionSancionResponse>

    // --- Plazas ---
    @GET("api/plazas")
    suspend fun obtenerPlazas(): Response<List<PlazaGaraje>>

    /**
     * One space by its id; a missing id shows up as a non-successful Response, not as an
     * exception.
     */
    @GET("api/plazas/{id}")
    suspend fun obtenerPlazaPorId(@Path("id") id: Long): Response<PlazaGaraje>

    /** Plazas del propietario del token. */
    @GET("api/plazas/mias")
    suspend fun obtenerMisPlazasPropietario(): Response<List<PlazaGaraje>>

    /**
     * The "plaza" part is a RequestBody the caller builds, named by the annotation, while the
     * document and photo parts carry their own names, so all three must be built before the call.
     */
    @Multipart
    @POST("api/plazas")
    suspend fun crearPlaza(
        @Part("plaza") plaza: RequestBody,
        @Part documento: MultipartBody.Part,
        @Part foto: MultipartBody.Part
    ): Response<PlazaGaraje>

    /**
     * The price goes in the query string, e.g. actualizarPrecio(5, 2.5) sends PUT
     * api/plazas/5/precio?precioHora=2.5 with no body.
     */
    @PUT("api/plazas/{id}/precio")
    suspend fun actualizarPrecio(@Path("id") id: Long, @Query("precioHora") precioHora: Double): Response<PlazaGaraje>

    /**
     * The new state is a free string in the query; the server decides which values it accepts.
     */
    @PUT("api/plazas/{id}/estado")
    suspend fun actualizarEstado(@Path("id") id: Long, @Query("estado") estado: String): Response<PlazaGaraje>

    /**
     * Deletion reports only through the status code.
     */
    @DELETE("api/plazas/{id}")
    suspend fun eliminarPlaza(@Path("id") id: Long): Response<Unit>

    /**
     * The URL segment is named id but binds to the plazaId parameter; the reply describes the
     * single stored photo.
     */
    @Multipart
    @POST("api/plazas/{id}/fotos")
    suspend fun subirFotoGaleria(@Path("id") plazaId: Long, @Part foto: MultipartBody.Part): Response<FotoPlaza>

    /**
     * Same path as the upload above but with GET, returning all photos of the space.
     */
    @GET("api/plazas/{id}/fotos")
    suspend fun listarFotosGaleria(@Path("id") plazaId: Long): Response<List<FotoPlaza>>

    // --- Favoritos ---
    @GET("api/usuarios/{userId}/favoritos")
    suspend fun obtenerFavoritos(@Path("userId") userId: Long): Response<List<Favorito>>

    /**
     * Both ids go in the path and there is no body, e.g. agregarFavorito(3, 12) posts to
     * api/usuarios/3/favoritos/12.
     */
    @POST("api/usuarios/{userId}/favoritos/{plazaId}")
    suspend fun agregarFavorito(@Path("userId") userId: Long, @Path("plazaId") plazaId: Long): Response<Favorito>

    /**
     * Mirrors agregarFavorito on the same path with DELETE; only the status code tells the result.
     */
    @DELETE("api/usuarios/{userId}/favoritos/{plazaId}")
    suspend fun eliminarFavorito(@Path("userId") userId: Long, @Path("plazaId") plazaId: Long): Response<Unit>

    // --- Reservas ---
    @POST("api/reservas")
    suspend fun realizarReserva(@Body reserva: Reserva): Response<Reserva>

    /**
     * Bookings made by a user, as opposed to the next call, which lists the bookings made on one
     * space.
     */
    @GET("api/usuarios/{id}/reservas")
    suspend fun obtenerReservasUsuario(@Path("id") userId: Long): Response<List<Reserva>>

    @GET("api/plazas/{id}/reservas")
    suspend fun obtenerReservasDePlaza(@Path("id") plazaId: Long): Response<List<Reserva>>

    /**
     * Cancelling is a PUT with no body; the reply is the updated Reserva.
     */
    @PUT("api/reservas/{id}/cancelar")
    suspend fun cancelarReserva(@Path("id") reservaId: Long): Response<Reserva>

    // --- Valoraciones ---
    @POST("api/valoraciones")
    suspend fun crearValoracion(@Body request: ValoracionRequest): Response<Valoracion>

    /**
     * Ratings received by one space; the summary call below aggregates the same data.
     */
    @GET("api/plazas/{id}/valoraciones")
    suspend fun listarValoracionesPlaza(@Path("id") plazaId: Long): Response<List<Valoracion>>

    @GET("api/usuarios/{id}/valoraciones-emitidas")
    suspend fun listarValoracionesEmitidasUsuario(@Path("id") userId: Long): Response<List<Valoracion>>

    @GET("api/plazas/{id}/valoraciones/resumen")
    suspend fun obtenerResumenValoracionesPorPlaza(@Path("id") plazaId: Long): Response<ResumenValoraciones>

    /** Resumen de las valoraciones recibidas en las plazas del usuario. */
    @GET("api/usuarios/{id}/valoraciones/resumen")
    suspend fun resumenValoracionesUsuario(@Path("id") userId: Long): Response<ResumenValoraciones>

    // --- Incidencias ---
    @POST("api/incidencias")
    suspend fun crearIncidencia(@Body request: IncidenciaRequest): Response<Incidencia>

    /** Incidencias en las que el usuario del token es reportador o destinatario. */
    @GET("api/incidencias/mias")
    suspend fun listarMisIncidencias(): Response<List<Incidencia>>

    /**
     * The target state travels in the JSON body, while the incident id is in the path.
     */
    @PUT("api/incidencias/{id}/estado")
    suspend fun actualizarEstadoIncidencia(
        @Path("id") incidenciaId: Long,
        @Body body: ActualizarEstadoIncidenciaRequest
    ): Response<Incidencia>

    // --- Notificaciones ---
    @GET("api/usuarios/{id}/notificaciones")
    suspend fun obtenerNotificaciones(
        @Path("id") userId: Long,
        @Query("categoria") categoria: String?
    ): Response<List<Notificacion>>

    // --- Administracion ---
    @GET("api/admin/analytics/overview")
    suspend fun obtenerAnalyticsOverview(): Response<AnalyticsOverview>
}
