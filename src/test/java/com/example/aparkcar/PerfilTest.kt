/*
 * Robolectric tests for the profile tab of MainActivity, run against a local backend that is
 * restarted before every test. Each test logs in, builds MainActivity, selects the profile tab and
 * waits for the published-spaces counter before it asserts anything. Server state is then read
 * back through RetrofitClient.instance, which points at the restarted backend. Dialogs, started
 * activities, permission requests and toasts are observed through Robolectric shadows. Most waits
 * go through Pruebas.esperar, which idles the main looper until a condition holds or fails after
 * 10 s.
 */
package com.example.aparkcar

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PerfilTest {
    companion object {
        /** Inicia sesión como lo guarda LoginActivity y abre MainActivity. */
        fun entrar(email: String, clave: String): MainActivity {
            // The session is stored before the activity is built, so MainActivity already finds it
            // when setup() runs its create and resume steps.
            Pruebas.entrar(email, clave)
            return Robolectric.buildActivity(MainActivity::class.java).setup().get()
        }

        /** Pulsa la pestaña Perfil y espera a que carguen las plazas. */
        fun abrirPerfil(main: MainActivity, plazas: Int): View {
            // Setting the selected item runs the same selection listener as a tap on the tab.
            main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_perfil
            // The counter text is the readiness signal: with plazas = 3 the wait ends on the exact
            // text "Plazas publicadas: 3". The safe call is needed because the view does not exist
            // until the profile fragment has been inflated.
            Pruebas.esperar { main.findViewById<TextView>(R.id.tvPlazaCount)?.text == "Plazas publicadas: $plazas" }
            // The container is returned so callers can collect the visible texts of the whole
            // profile in order.
            return main.findViewById(R.id.fragment_container)
        }

        /**
         * The view must exist; a missing id fails here rather than returning an empty string.
         */
        fun texto(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

        /**
         * Waits until the most recent toast has exactly this text, idling the main looper in
         * between.
         */
        fun toast(texto: String) = Pruebas.esperar { ShadowToast.getTextOfLatestToast() == texto }

        /**
         * Only rows currently laid out as children of the RecyclerView are searched. A row matches
         * when one of its visible texts equals the given text exactly. `first` throws when no row
         * matches.
         */
        fun fila(rv: RecyclerView, texto: String): View =
            (0 until rv.childCount).map { rv.getChildAt(it) }.first { texto in Pruebas.textos(it) }
    }

    @Before
    fun setUp() {
        // Every test starts from the freshly loaded seed, so prices changed and spaces deleted in
        // one test are not seen by the next.
        Pruebas.reiniciarBackend()
    }

    /**
     * A 4×4 RGB PNG in a temp file is a real image, which the server accepts as a photo upload.
     */
    private fun png(): File = File.createTempFile("foto", ".png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }

    /**
     * Depth-first search that returns the first EditText in a view tree, or null when there is
     * none. Here it finds the input inside the price dialog's decor view.
     */
    private fun editText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    /**
     * `which` is one of the DialogInterface.BUTTON_ constants. The cast fails if the latest dialog
     * is not an AppCompat AlertDialog.
     */
    private fun boton(which: Int) = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which).performClick()

    /**
     * Creates a space directly on the server as the logged-in user, without going through the
     * form. It sends a JSON data part, a plain-text document and a PNG photo. Because the document
     * is plain text, plazaNoAprobadaSinPrecioNiPausaYConSuMotivo then sees the space rejected.
     */
    private fun crearPlaza() = runBlocking {
        val txt = "text/plain".toMediaType()
        RetrofitClient.instance.crearPlaza(
            """{"direccion":"Calle Falsa 1, Madrid","precioHora":2.0,"latitud":40.4,"longitud":-3.7}"""
                .toRequestBody("application/json".toMediaType()),
            MultipartBody.Part.createFormData("documento", "doc.txt", "sin valor".toRequestBody(txt)),
            MultipartBody.Part.createFormData("foto", "foto.png", png().asRequestBody("image/png".toMediaType())),
        ).body()!!
    }

    /**
     * Taps the manage button of the row holding the address and returns the latest dialog, which
     * is taken to be that row's sheet.
     */
    private fun gestionar(main: MainActivity, direccion: String): Dialog {
        fila(main.findViewById(R.id.rvMisPlazas), direccion).findViewById<View>(R.id.btnGestionar).performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun elPerfilMuestraLosDatosDelServidor() {
        val main = entrar("laura@correo.example", "Laura1234")
        // Uploads a profile photo straight to the server for user 2, the same id the photo tests
        // read back for this account. The profile must then pick up the returned URL.
        val foto = runBlocking {
            RetrofitClient.instance.subirFotoPerfil(2, MultipartBody.Part.createFormData("foto", "a.png", png().asRequestBody()))
        }.body()!!.fotoPerfilUrl
        // The seeded account owns three spaces.
        val vista = abrirPerfil(main, 3)
        // The badge and the rating load separately from the list of spaces, so the wait covers
        // both before the texts are read.
        Pruebas.esperar { texto(main, R.id.tvBadgeAvisos) == "2" && texto(main, R.id.tvRatingSummary).startsWith("Reputacion") }
        val textos = Pruebas.textos(vista)
        // Header order: greeting, email, rating line, then the income and notices labels, each
        // followed by its count. Only the first seven visible texts are compared.
        assertEquals(listOf("Hola, Laura Gomez", "laura@correo.example", "Reputacion: 4.5★ (2 valoraciones)", "Ingresos", "4", "Avisos", "2"),
            textos.take(7))
        assertTrue(textos.containsAll(listOf("Calle de Alcala 45, Madrid", "2,50 €/h", "Publicada", "Gestionar", "3,50 €/h")))
        // The session copy of the photo URL is updated from the server's answer, not from the
        // upload call made here.
        Pruebas.esperar { SessionManager.getUserProfileUrl() == foto }
        // No es la cuenta de administración: la tarjeta no se ve y no se piden métricas.
        assertEquals(View.GONE, main.findViewById<View>(R.id.cardAnalyticsAdmin).visibility)
        assertEquals("", texto(main, R.id.tvAnalyticsStatus))

        // El refresco silencioso (a los 18 s) trae el precio nuevo sobre las mismas filas (sin
        // rehacerlas ni volver a cargar sus fotos) y sin perder el sitio en la lista.
        val rv = main.findViewById<RecyclerView>(R.id.rvMisPlazas)
        // The fragment's first child is a NestedScrollView. It is scrolled to 300 so the test can
        // check that the refresh keeps the position.
        val scroll = ((vista as ViewGroup).getChildAt(0) as NestedScrollView).apply { scrollTo(0, 300) }
        // Snapshot of the row View instances.
        fun filas() = (0 until rv.childCount).map { rv.getChildAt(it) }
        val antes = filas()
        // Changes the price of space 1 on the server only, so just a refresh can bring it into the
        // list.
        runBlocking { RetrofitClient.instance.actualizarPrecio(1, 3.0) }
        // Advances the paused main looper's clock so the delayed refresh is posted. The HTTP call
        // itself still completes on another thread, hence the wait that follows.
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(18))
        // 3.0 is shown with a comma decimal separator and two decimals.
        Pruebas.esperar { "3,00 €/h" in Pruebas.textos(rv) }
        // The list compares the View objects themselves, so equal lists mean the same rows were
        // rebound rather than recreated. The scroll offset must still be 300.
        assertEquals(listOf(antes, 300), listOf(filas(), scroll.scrollY))
    }

    @Test
    fun sinValoracionesNiAvisosNiCorreo() {
        val main = entrar("marta@correo.example", "Marta1234")
        // The email is removed from the AppConfig preferences after MainActivity exists but before
        // the profile opens. commit() writes synchronously, so the profile already sees the
        // change.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit().remove("USER_EMAIL").commit()
        abrirPerfil(main, 2)
        // The income badge is the last value awaited before the header is checked.
        Pruebas.esperar { texto(main, R.id.tvBadgeIngresos) == "1" }
        // Without a stored email, the subtitle falls back to this generic line.
        assertEquals("Tu cuenta de AParkCar", texto(main, R.id.tvPerfilSubtitle))
        assertEquals("Sin valoraciones aun", texto(main, R.id.tvRatingSummary))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tvBadgeAvisos).visibility)
    }

    @Test
    fun cambiarLaFotoDesdeLaGaleria() {
        val main = entrar("laura@correo.example", "Laura1234")
        abrirPerfil(main, 3)
        // Tapping the photo opens the sheet for choosing the image source.
        main.findViewById<View>(R.id.ivProfilePhoto).performClick()
        val hoja = ShadowDialog.getLatestDialog()
        assertEquals("Foto para tu perfil", hoja.findViewById<TextView>(R.id.tvSubtituloEscogerImagen).text)
        hoja.findViewById<View>(R.id.btnImagenGaleria).performClick()
        // Consumes the next activity started for result, which must be the gallery picker.
        val pedido = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pedido.action)
        shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png())))
        toast("Foto de perfil actualizada")
        // The stored URL must point under /uploads/ on the server, and the session must hold the
        // same value.
        val enServidor = runBlocking { RetrofitClient.instance.obtenerUsuario(2) }.body()!!.fotoPerfilUrl!!
        assertTrue(enServidor.startsWith("/uploads/"))
        assertEquals(enServidor, SessionManager.getUserProfileUrl())
    }

    @Test
    fun cambiarLaFotoConLaCamaraPidePermisoYSinSesionDaError() {
        val main = entrar("laura@correo.example", "Laura1234")
        abrirPerfil(main, 3)
        // Opens the photo sheet and picks the camera option.
        fun camara() {
            main.findViewById<View>(R.id.ivProfilePhoto).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnImagenCamara).performClick()
        }
        camara()
        // The camera permission is not granted by default, so the first tap only requests it.
        val permiso = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), permiso.requestedPermissions.toList())
        // The shadow does not answer permission requests on its own, so the denial is delivered by
        // hand.
        main.onRequestPermissionsResult(permiso.requestCode, permiso.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        toast("Permiso de cámara denegado")

        // Granting the permission at application level lets the next tap skip the request and
        // start the capture directly.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        camara()
        val captura = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.action)
        // La cámara (la parte del anfitrión) escribe la foto en el fichero de EXTRA_OUTPUT.
        assertEquals("com.example.aparkcar.fileprovider", captura.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // `first` throws unless the app created a cache file whose name starts with profile_
        // before launching the camera.
        main.cacheDir.listFiles()!!.first { it.name.startsWith("profile_") }.writeBytes(png().readBytes())
        // The capture result carries no data; the image is read from the output file.
        shadowOf(main).receiveResult(captura, Activity.RESULT_OK, null)
        toast("Foto de perfil actualizada")
        assertEquals(runBlocking { RetrofitClient.instance.obtenerUsuario(2) }.body()!!.fotoPerfilUrl, SessionManager.getUserProfileUrl())

        // Sin id de usuario en la sesión no se sube nada.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit().remove("USER_ID").commit()
        // Leaves the profile tab and selects it again, so the profile is opened anew after the
        // user id is removed.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_mapa
        abrirPerfil(main, 3)
        main.findViewById<View>(R.id.ivProfilePhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnImagenGaleria).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png())))
        // With no user id in the session, the gallery result ends in this toast.
        toast("Sesión no válida: vuelve a iniciar sesión")
    }

    @Test
    fun gestionarPlazaCambiaPrecioPausaReanudaYBorra() {
        val main = entrar("laura@correo.example", "Laura1234")
        abrirPerfil(main, 3)
        var hoja = gestionar(main, "Calle de Alcala 45, Madrid")
        // A published space shows its state on the chip and has no moderation note.
        assertEquals("Publicada", hoja.findViewById<TextView>(R.id.chipEstadoPlaza).text)
        assertEquals(View.GONE, hoja.findViewById<View>(R.id.cardNotaModeracion).visibility)
        hoja.findViewById<View>(R.id.btnEditarPrecio).performClick()
        // The price prompt is a second dialog on top of the sheet. Its input is found by walking
        // the prompt's decor view, and the value is typed with a dot.
        editText(ShadowDialog.getLatestDialog().window!!.decorView)!!.setText("4.75")
        boton(DialogInterface.BUTTON_POSITIVE)
        toast("Precio actualizado")
        // The list shows the new price with a comma decimal separator.
        Pruebas.esperar { "4,75 €/h" in Pruebas.textos(main.findViewById(R.id.rvMisPlazas)) }
        // The delta of 0.0 requires the server to store exactly 4.75.
        assertEquals(4.75, runBlocking { RetrofitClient.instance.obtenerPlazaPorId(1) }.body()!!.precioHora, 0.0)

        hoja = gestionar(main, "Calle de Alcala 45, Madrid")
        // The same button toggles between pause and resume, so one reference is kept for both
        // clicks.
        val pausar = hoja.findViewById<TextView>(R.id.btnPausarPlaza)
        assertEquals("Pausar anuncio", pausar.text)
        pausar.performClick()
        Pruebas.esperar { pausar.text == "Reanudar anuncio" }
        // Pausing sets activo to false on the server.
        assertEquals(false, runBlocking { RetrofitClient.instance.obtenerPlazaPorId(1) }.body()!!.activo)
        Pruebas.esperar { "Pausada" in Pruebas.textos(main.findViewById(R.id.rvMisPlazas)) }
        pausar.performClick()
        Pruebas.esperar { pausar.text == "Pausar anuncio" }
        assertEquals(true, runBlocking { RetrofitClient.instance.obtenerPlazaPorId(1) }.body()!!.activo)
        // Closes the sheet and drains the main looper before another row's sheet is opened.
        hoja.dismiss()
        shadowOf(main.mainLooper).idle()

        hoja = gestionar(main, "Calle de Fuencarral 120, Madrid")
        hoja.findViewById<View>(R.id.btnEliminarPlaza).performClick()
        // Confirms the deletion in the confirmation dialog that the delete button opens.
        boton(DialogInterface.BUTTON_POSITIVE)
        toast("Plaza eliminada")
        // The counter drops from 3 to 2 once the list reloads.
        Pruebas.esperar { texto(main, R.id.tvPlazaCount) == "Plazas publicadas: 2" }
        // The deleted space, id 2, is no longer found on the server.
        assertEquals(404, runBlocking { RetrofitClient.instance.obtenerPlazaPorId(2) }.code())
    }

    @Test
    fun plazaNoAprobadaSinPrecioNiPausaYConSuMotivo() {
        val main = entrar("laura@correo.example", "Laura1234")
        // Created before the profile opens, so the first load already lists four spaces.
        crearPlaza()
        abrirPerfil(main, 4)
        // In the list the rejected space is labelled "Denegada".
        assertTrue("Denegada" in Pruebas.textos(fila(main.findViewById(R.id.rvMisPlazas), "Calle Falsa 1, Madrid")))
        val hoja = gestionar(main, "Calle Falsa 1, Madrid")
        // For a space that is not approved, the chip shows the validation state instead of the
        // listing state.
        assertEquals("Validación: REJECTED", hoja.findViewById<TextView>(R.id.chipEstadoPlaza).text)
        val nota = hoja.findViewById<TextView>(R.id.tvMotivoIA).text.toString()
        assertTrue(nota.startsWith("La plaza aún no está aprobada") && "Motivo del rechazo: El documento de propiedad debe ser un PDF o un Word" in nota)
        // Price editing and pausing are hidden until the space is approved.
        assertEquals(View.GONE, hoja.findViewById<View>(R.id.btnEditarPrecio).visibility)
        assertEquals(View.GONE, hoja.findViewById<View>(R.id.btnPausarPlaza).visibility)
    }

    @Test
    fun publicarAbreElRegistroYSoloResultOkRecarga() {
        val main = entrar("laura@correo.example", "Laura1234")
        abrirPerfil(main, 3)
        // The publish button starts RegistrarPlazaActivity for a result.
        main.findViewById<View>(R.id.btnPublicarPlaza).performClick()
        val registro = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(RegistrarPlazaActivity::class.java.name, registro.component?.className)
        // Adds a space on the server while the form is open, so any reload would show four spaces.
        crearPlaza()
        shadowOf(main).receiveResult(registro, Activity.RESULT_CANCELED, null)
        // The sleep gives a background fetch time to finish before the looper is drained. A
        // counter still at 3 then shows that a cancelled result triggers no reload.
        Thread.sleep(500)
        shadowOf(main.mainLooper).idle()
        assertEquals("Plazas publicadas: 3", texto(main, R.id.tvPlazaCount))
        main.findViewById<View>(R.id.btnPublicarPlaza).performClick()
        // A RESULT_OK result reloads the list, which then picks up the fourth space.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        Pruebas.esperar { texto(main, R.id.tvPlazaCount) == "Plazas publicadas: 4" }
    }

    @Test
    fun laCuentaDeAdministracionVeSusMetricas() {
        val main = entrar("admin@correo.example", "Admin1234")
        // The administration account owns no spaces.
        abrirPerfil(main, 0)
        // Metrics load separately; the status text signals that they have arrived.
        Pruebas.esperar { texto(main, R.id.tvAnalyticsStatus) == "Actualizado correctamente" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cardAnalyticsAdmin).visibility)
        // Each KPI line uses comma decimals with € or ★ and the "·" separator, e.g. 29,30€ for
        // both the total and the last 30 days.
        assertEquals("5 total · 5 en 30d", texto(main, R.id.tvKpiReservas))
        assertEquals("29,30€ total · 29,30€ en 30d", texto(main, R.id.tvKpiIngresos))
        assertEquals("Abiertas 0 · Rev 0 · Res 0", texto(main, R.id.tvKpiIncidencias))
        assertEquals("4,50★ media · 0,00% cancel.", texto(main, R.id.tvKpiValoracion))
    }

    @Test
    fun cerrarSesionBorraLaSesionYAbreLaBienvenida() {
        val main = entrar("laura@correo.example", "Laura1234")
        abrirPerfil(main, 3)
        main.findViewById<View>(R.id.btnCerrarSesion).performClick()
        // Logging out clears the token and resets the stored user id to -1.
        assertNull(SessionManager.getAccessToken())
        assertEquals(-1L, SessionManager.getUserId())
        // Pruebas.abierta skips other started activities and waits until AuthActivity is among
        // them.
        Pruebas.abierta(main, AuthActivity::class.java)
        assertTrue(main.isFinishing)
    }
}
