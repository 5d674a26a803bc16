package com.example.aparkcar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublicarPlazaTest {

    /**
     * A getter, so each access returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A place with name, address and coordinates; the tests use it as the valid address choice.
     */
    private val sol = Place("Puerta del Sol", "Puerta del Sol 1, Madrid", LatLng(40.4169, -3.7035))

    @Before
    fun entrarComoLaura() {
        Pruebas.reiniciarBackend()
        // FileProvider guarda sus raíces por autoridad y Robolectric da una caché nueva a cada prueba.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Must be set before any form is built. sinClaveDeMapsLoDiceYSeCierra clears it again to
        // cover the missing-key path.
        System.setProperty("MAPS_API_KEY", "clave-de-prueba")
        // Uploads and listings in these tests run as this account, which owns three spaces in the
        // seed.
        Pruebas.entrar("laura@correo.example", "Laura1234")
    }

    @After
    fun quitarClave() {
        // Keeps the property from carrying over into later tests in the same JVM.
        System.clearProperty("MAPS_API_KEY")
    }

    @Test
    fun publicarDesdeElPerfilConGaleriaLaDejaEnLaListaYEnElMapa() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        nav.selectedItemId = R.id.nav_perfil
        // Waits until the profile fragment has inflated the publish button.
        Pruebas.esperar { main.findViewById<View>(R.id.btnPublicarPlaza) != null }
        main.findViewById<View>(R.id.btnPublicarPlaza).performClick()
        val abierta = shadowOf(main).nextStartedActivityForResult.intent
        // Robolectric records the launch but does not start the activity, so the form is built by
        // hand from the recorded intent.
        val form = Robolectric.buildActivity(RegistrarPlazaActivity::class.java, abierta).setup().get()

        elegirDireccion(form, sol)
        assertEquals("Puerta del Sol 1, Madrid", form.findViewById<TextView>(R.id.etDireccion).text.toString())
        form.findViewById<TextView>(R.id.etPrecio).text = "2.5"
        // The size field is set as plain text, the same way the user's choice ends up in it.
        form.findViewById<TextView>(R.id.spinnerDimensiones).text = "MEDIANA"
        elegirDocumento(form, fichero("escritura.pdf", pdf))
        // The main photo goes through the gallery option of the sheet opened by the camera button.
        // Three gallery photos follow, galeria0 to galeria2.
        elegirFoto(form, R.id.btnHacerFoto, fichero("plaza.png", png()))
        repeat(3) { elegirFoto(form, R.id.btnAddFotoGaleria, fichero("galeria$it.png", png())) }
        form.findViewById<View>(R.id.btnFinalizarPublicacion).performClick()
        // Mientras sube la primera foto de la galería, el usuario quita la tercera: no se sube. El hilo
        // principal avanza tarea a tarea para parar justo ahí.
        val hilo = shadowOf(android.os.Looper.getMainLooper())
        val limite = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() != "Subiendo foto 1 de 3…" && System.currentTimeMillis() < limite) {
            // runOneTask runs a single queued message, so the loop stops right after the toast
            // appears; idle() would run past that point. When the queue is empty the loop sleeps,
            // because the upload runs on another thread.
            if (hilo.isIdle) Thread.sleep(5) else hilo.runOneTask()
        }
        assertEquals("Subiendo foto 1 de 3…", ShadowToast.getTextOfLatestToast())
        // Position 2 is the third gallery photo. The holder must already be bound, or `!!` throws.
        form.findViewById<RecyclerView>(R.id.rvGaleriaPlaza).findViewHolderForAdapterPosition(2)!!.itemView
            .findViewById<View>(R.id.btnGaleriaQuitar).performClick()

        Pruebas.esperar { form.isFinishing }
        assertEquals("¡Plaza publicada! Validando propiedad...", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // `single` fails if no space, or more than one, has this address.
        val nueva = runBlocking { RetrofitClient.instance.obtenerMisPlazasPropietario() }.body()!!
            .single { it.direccion == "Puerta del Sol 1, Madrid" }
        // The coordinates come from the chosen place.
        assertEquals(40.4169, nueva.latitud, 1e-9)
        assertTrue(nueva.documentoUrl!!.endsWith(".pdf") && nueva.fotoUrl!!.endsWith(".png"))
        // Three photos were chosen and one was removed during the upload, which leaves 2.
        assertEquals(2, runBlocking { RetrofitClient.instance.listarFotosGaleria(nueva.id) }.body()!!.size)

        // La lista del perfil se recarga con el resultado, con el estado que dio el servidor.
        shadowOf(main).receiveResult(abierta, Activity.RESULT_OK, null)
        val fila = listOf("Puerta del Sol 1, Madrid", "2,50 €/h", "Espacio: MEDIANA", "Publicada")
        // indexOfSubList requires the four texts to appear next to each other and in this order,
        // e.g. 2.5 shown as "2,50 €/h". The state "Publicada" comes from the server accepting the
        // PDF.
        Pruebas.esperar { java.util.Collections.indexOfSubList(Pruebas.textos(main.window.decorView), fila) >= 0 }

        // Aprobada, sale en el mapa.
        nav.selectedItemId = R.id.nav_mapa
        var mapa: GoogleMap? = null
        (main.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).getMapAsync { mapa = it }
        Pruebas.esperar { mapa?.markers.orEmpty().any { it.snippet == "Puerta del Sol 1, Madrid" } }
    }

    @Test
    fun sinClaveDeMapsLoDiceYSeCierra() {
        // With the key cleared before setup(), the form closes at once and explains why.
        System.clearProperty("MAPS_API_KEY")
        val form = Robolectric.buildActivity(RegistrarPlazaActivity::class.java).setup().get()
        assertTrue(form.isFinishing)
        assertEquals("Configura MAPS_API_KEY en local.properties", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun losCamposSeCompruebanEnSuOrden() {
        val form = Robolectric.buildActivity(RegistrarPlazaActivity::class.java).setup().get()
        val publicar = form.findViewById<View>(R.id.btnFinalizarPublicacion)
        fun error(id: Int) = form.findViewById<TextInputLayout>(id).error?.toString()

        // With every field empty, only the address error is reported.
        publicar.performClick()
        assertEquals("Selecciona una dirección", error(R.id.tilDireccion))
        // A place with no coordinates fills the field and clears its error. The next check, files
        // present, then fails with a toast.
        elegirDireccion(form, Place("Sol", "Calle sin mapa 1", null))
        publicar.performClick()
        assertEquals(null, error(R.id.tilDireccion))
        assertEquals("Faltan datos o archivos", ShadowToast.getTextOfLatestToast())
        elegirDocumento(form, fichero("escritura.pdf", pdf))
        elegirFoto(form, R.id.btnHacerFoto, fichero("plaza.png", png()))
        publicar.performClick()
        // With both files chosen, the missing coordinates are reported next.
        assertEquals("Selecciona la direccion desde el buscador para capturar coordenadas", ShadowToast.getTextOfLatestToast())
        elegirDireccion(form, sol)
        // A price of 0 is rejected; 3 passes, which leaves the size as the next error.
        form.findViewById<TextView>(R.id.etPrecio).text = "0"
        publicar.performClick()
        assertEquals("Introduce un precio válido", error(R.id.tilPrecio))
        form.findViewById<TextView>(R.id.etPrecio).text = "3"
        publicar.performClick()
        assertEquals(null, error(R.id.tilPrecio))
        assertEquals("Selecciona un tamaño", error(R.id.tilTamano))
        // Still only the three seeded spaces, so no failed validation reached the server.
        assertEquals(3, runBlocking { RetrofitClient.instance.obtenerMisPlazasPropietario() }.body()!!.size)
    }

    @Test
    fun ficherosDocumentoCamaraConPermisoYHastaSeisFotosDeGaleria() {
        val form = Robolectric.buildActivity(RegistrarPlazaActivity::class.java).setup().get()
        form.findViewById<View>(R.id.btnSubirDocumento).performClick()
        // The document picker limits the MIME types. The first two are checked exactly, and the
        // third only for containing wordprocessingml.
        val tipos = shadowOf(form).nextStartedActivityForResult.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!
        assertEquals(listOf("application/pdf", "application/msword"), tipos.take(2))
        assertTrue(tipos[2].contains("wordprocessingml"))

        // Cámara: primero se pide el permiso; concedido, la foto hecha es la principal.
        form.findViewById<View>(R.id.btnHacerFoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnImagenCamara).performClick()
        val pedido = shadowOf(form).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), pedido.requestedPermissions.toList())
        // The grant is made in the shadow first, then the result is delivered by hand, since the
        // shadow does not call back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        form.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val captura = shadowOf(form).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, captura.intent.action)
        val destino = captura.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(destino)!!.use { it.write(png()) }
        shadowOf(form).receiveResult(captura.intent, Activity.RESULT_OK, null)
        // A non-null drawable shows that the captured file was loaded into the preview.
        assertTrue(form.findViewById<android.widget.ImageView>(R.id.ivPreviewFoto).drawable != null)

        // Galería: seis como mucho; la séptima se rechaza con su aviso y la X quita una miniatura.
        repeat(6) { elegirFoto(form, R.id.btnAddFotoGaleria, fichero("g$it.png", png())) }
        // The seventh tap shows the limit toast and no new sheet, so the latest dialog, the
        // previous sheet, is already closed.
        form.findViewById<View>(R.id.btnAddFotoGaleria).performClick()
        assertEquals("Máximo 6 fotos en la galería", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val rv = form.findViewById<RecyclerView>(R.id.rvGaleriaPlaza)
        assertEquals(6, rv.adapter!!.itemCount)
        // The X on the first thumbnail removes it from the adapter.
        rv.getChildAt(0).findViewById<View>(R.id.btnGaleriaQuitar).performClick()
        assertEquals(5, rv.adapter!!.itemCount)
    }

    @Test
    fun galeriaConFallosSeReintentaSinCrearOtraPlaza() {
        val form = formularioCompleto()
        elegirFoto(form, R.id.btnAddFotoGaleria, fichero("buena.png", png()))
        // Bytes that are not an image make this upload fail after the space has been created.
        elegirFoto(form, R.id.btnAddFotoGaleria, fichero("mala.png", "no es una imagen".toByteArray()))
        val boton = form.findViewById<TextView>(R.id.btnFinalizarPublicacion)
        boton.performClick()

        // After a partial failure, the button is re-enabled with a retry label.
        Pruebas.esperar { boton.text == "Reintentar galería" && boton.isEnabled }
        val textos = Pruebas.textos(form.window.decorView)
        // The server's message and the count of failed photos are shown on screen.
        assertTrue(textos.containsAll(listOf("La foto no es una imagen valida", "1 fotos no se pudieron subir")))
        assertFalse(form.isFinishing)
        val mias = { runBlocking { RetrofitClient.instance.obtenerMisPlazasPropietario() }.body()!! }
        // Three seeded spaces plus the new one.
        assertEquals(4, mias().size)

        // Se quita la mala y el reintento solo sube la galería a la plaza ya creada.
        val rv = form.findViewById<RecyclerView>(R.id.rvGaleriaPlaza)
        // Child 1 is the invalid photo, chosen second.
        rv.getChildAt(1).findViewById<View>(R.id.btnGaleriaQuitar).performClick()
        boton.performClick()
        Pruebas.esperar { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // The retry adds no space; it targets the one already created.
        assertEquals(4, mias().size)
        // La buena, que ya había subido, no se sube otra vez.
        val nueva = mias().single { it.direccion == "Puerta del Sol 1, Madrid" }
        // Exactly one gallery photo, so the valid one was not uploaded twice.
        assertEquals(1, runBlocking { RetrofitClient.instance.listarFotosGaleria(nueva.id) }.body()!!.size)
    }

    @Test
    fun fotoPrincipalQueNoEsImagenMuestraElMensajeDelServidorYUnDocumentoMaloQuedaDenegado() {
        // Both the main photo and the document hold plain text.
        val form = formularioCompleto(foto = fichero("plaza.png", "texto".toByteArray()), doc = fichero("nota.pdf", "texto".toByteArray()))
        form.findViewById<View>(R.id.btnFinalizarPublicacion).performClick()
        val error = form.findViewById<TextView>(R.id.tvErrorFotoMapa)
        // The server rejects the photo before creating anything, so its message appears and the
        // form stays open.
        Pruebas.esperar { error.visibility == View.VISIBLE }
        assertEquals("La foto de la plaza no es una imagen valida", error.text.toString())
        assertFalse(form.isFinishing)

        // Con una foto de verdad se crea, pero el documento no es PDF ni Word: el servidor la deniega.
        elegirFoto(form, R.id.btnHacerFoto, fichero("plaza2.png", png()))
        // Choosing a new photo hides the previous error.
        assertEquals(View.GONE, error.visibility)
        form.findViewById<View>(R.id.btnFinalizarPublicacion).performClick()
        Pruebas.esperar { form.isFinishing }
        // A new MainActivity loads the list from the server and shows the new space as "Denegada",
        // with size GRANDE.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.nav_perfil
        val fila = listOf("Puerta del Sol 1, Madrid", "2,50 €/h", "Espacio: GRANDE", "Denegada")
        Pruebas.esperar { java.util.Collections.indexOfSubList(Pruebas.textos(main.window.decorView), fila) >= 0 }
    }

    /**
     * Builds a new form each time, with a valid address, price 2.5 and size GRANDE. Photo and
     * document default to a valid PNG and PDF.
     */
    private fun formularioCompleto(foto: Uri = fichero("plaza.png", png()), doc: Uri = fichero("escritura.pdf", pdf)) =
        Robolectric.buildActivity(RegistrarPlazaActivity::class.java).setup().get().also {
            elegirDireccion(it, sol)
            it.findViewById<TextView>(R.id.etPrecio).text = "2.5"
            it.findViewById<TextView>(R.id.spinnerDimensiones).text = "GRANDE"
            elegirDocumento(it, doc)
            elegirFoto(it, R.id.btnHacerFoto, foto)
        }

    /**
     * Enough for the server to take it as a PDF: the first test ends with a documentoUrl ending in
     * .pdf.
     */
    private val pdf = "%PDF-1.4\n%prueba\n".toByteArray()

    /**
     * An 8×8 RGB PNG as bytes, written where needed.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /** Un fichero de la caché de la app, como content:// del FileProvider, que es lo que dan los selectores. */
    private fun fichero(nombre: String, bytes: ByteArray): Uri {
        // A file with the same name is overwritten.
        val f = File(app.cacheDir, nombre).apply { writeBytes(bytes) }
        // The authority must match the provider the app declares, the same one the camera intent
        // is checked against in PerfilTest.
        return FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", f)
    }

    private fun responder(act: Activity, datos: Intent) {
        // Consumes the next activity started for result, so each picker must have been launched
        // just before this call.
        val abierta = shadowOf(act).nextStartedActivityForResult
        shadowOf(act).receiveResult(abierta.intent, Activity.RESULT_OK, datos)
        // Drains the main looper so the activity has handled the result before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun elegirDireccion(act: Activity, lugar: Place) {
        act.findViewById<View>(R.id.etDireccion).performClick()
        assertEquals("com.google.android.libraries.places.widget.AutocompleteActivity",
            shadowOf(act).peekNextStartedActivityForResult().intent.component?.className)
        responder(act, Autocomplete.placeResultIntent(lugar))
    }

    private fun elegirDocumento(act: Activity, uri: Uri) {
        act.findViewById<View>(R.id.btnSubirDocumento).performClick()
        responder(act, Intent().setData(uri))
    }

    /** Foto principal o de galería, elegida de la galería en la hoja que abre [boton]. */
    private fun elegirFoto(act: Activity, boton: Int, uri: Uri) {
        act.findViewById<View>(boton).performClick()
        // Picks the gallery option in the sheet that the button opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnImagenGaleria).performClick()
        responder(act, Intent().setData(uri))
    }
}
