/*
 * Robolectric tests of the map in MainActivity, each run against a backend that
 * Pruebas.reiniciarBackend restarts before the test. The top-level helpers log in through
 * LoginActivity and open MainActivity with the intent that login starts. They then wait until the
 * map holds one marker per expected plaza, and publicarPlazaConFotos adds data straight through
 * RetrofitClient. SombraGeocoder replaces the synchronous Geocoder lookup so a search returns a
 * list the test sets, and it records whether a lookup ran on the main looper. The tests drive the
 * chips, the advanced filter dialog, the search suggestions and the zoom buttons, then read back
 * marker ids, the camera and the empty-state text.
 */
package com.example.aparkcar

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.models.PlazaGaraje
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Locale
import javax.imageio.ImageIO

/** Entra por LoginActivity con la cuenta dada y devuelve el intent con el que abre MainActivity. */
fun iniciarSesion(email: String = "carlos@correo.example", clave: String = "Carlos1234"): Intent {
    // setup() takes the activity through create, start and resume, so the login fields exist
    // before text is typed into them.
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.etEmailLogin).setText(email)
    login.findViewById<EditText>(R.id.etPasswordLogin).setText(clave)
    // The click only starts the login, and MainActivity is opened later, which is why the intent
    // is polled for below.
    login.findViewById<Button>(R.id.btnSubmitLogin).performClick()
    // La cola de actividades abiertas es de todo el proceso: se espera la que abre el login.
    var siguiente: Intent? = null
    // The predicate is true only once the next started intent targets MainActivity; takeIf
    // discards intents for any other activity, and also stores the matching one in siguiente
    // before the comparison.
    Pruebas.esperar { shadowOf(login).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
        ?.also { siguiente = it } != null }
    // The predicate assigns siguiente before it can return true, so siguiente is non-null once the
    // wait has succeeded.
    return siguiente!!
}

/**
 * By default this logs in again and expects the five seeded plazas. The activity is returned only
 * after mMap exists and holds exactly that many markers, so callers can read markers straight
 * away.
 */
fun abrirMapa(intent: Intent = iniciarSesion(), plazas: Int = 5): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    Pruebas.esperar { main.mMap?.markers?.size == plazas }
    return main
}

/** Publica con la sesión actual una plaza con foto principal y [galeria] fotos más. */
fun publicarPlazaConFotos(lat: Double, lon: Double, galeria: Int): PlazaGaraje = runBlocking {
    // Each call encodes a new 2x2 RGB PNG in memory and wraps it as a multipart part named foto.
    fun foto() = MultipartBody.Part.createFormData("foto", "f.png", ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray().toRequestBody("image/png".toMediaType()))
    val api = RetrofitClient.instance
    // The coordinates are put into the JSON by string interpolation, so they appear in
    // Double.toString form; for example 40.42 stays 40.42.
    val datos = """{"direccion":"Calle Nueva 1, Madrid","precioHora":2.0,"latitud":$lat,"longitud":$lon,"dimensiones":"GRANDE"}"""
    // crearPlaza receives the JSON data, a tiny PDF part as the document and the main photo.
    // Retrofit gives a null body on a non-2xx answer, so body()!! makes this helper throw when the
    // server refuses the plaza.
    val plaza = api.crearPlaza(datos.toRequestBody("application/json".toMediaType()),
        MultipartBody.Part.createFormData("documento", "d.pdf", "%PDF-1.4".toRequestBody("application/pdf".toMediaType())), foto()).body()!!
    // Gallery photos go one at a time to the id the server assigned, and galeria = 0 uploads none.
    repeat(galeria) { api.subirFotoGaleria(plaza.id, foto()) }
    plaza
}

/**
 * Builds an Address in the default locale whose only address line is texto and whose coordinates
 * are lat and lon.
 */
fun direccion(texto: String, lat: Double, lon: Double) =
    Address(Locale.getDefault()).apply { setAddressLine(0, texto); latitude = lat; longitude = lon }

/**
 * La parte del anfitrión para el Geocoder: el ShadowGeocoder de Robolectric solo responde a la forma
 * con oyente, y la app usa la síncrona. Responde con [direcciones], hasta el máximo pedido, y anota
 * si se la llamó en el hilo principal (va por la red: no debe).
 */
@Implements(Geocoder::class)
class SombraGeocoder {
    /**
     * Robolectric creates the shadow instances itself, so tests reach this data only through these
     * static fields.
     */
    companion object {
        @Volatile var direcciones: List<Address> = emptyList()
        @Volatile var enHiloPrincipal = false
    }

    @Implementation
    fun getFromLocationName(nombre: String, maximo: Int): List<Address> {
        // This is the only place the flag changes, and it only ever becomes true, so a test must
        // reset it to false before relying on it.
        if (Looper.myLooper() == Looper.getMainLooper()) enHiloPrincipal = true
        // take(maximo) caps the answer: three stored addresses with maximo 1 give just the first,
        // and maximo 0 gives an empty list.
        return direcciones.take(maximo)
    }
}

/**
 * Every test starts from a freshly restarted backend, so the seeded plazas with ids 1 to 5 are the
 * same in each one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SombraGeocoder::class])
class MapaTest {
    /**
     * The server is kept in a field so a test can stop it and later replace it with a restarted
     * one.
     */
    private lateinit var servidor: backend.BackendServer

    @Before fun backend() { servidor = Pruebas.reiniciarBackend() }

    /**
     * Ids come from the PlazaGaraje each marker carries as its tag, and they are sorted so
     * assertions do not depend on marker order.
     */
    private fun MainActivity.ids() = mMap!!.markers.map { (it.tag as PlazaGaraje).id }.sorted()
    /**
     * Setting isChecked is how the tests toggle a filter chip; passing si = false unchecks it.
     */
    private fun MainActivity.marcar(chip: Int, si: Boolean = true) { findViewById<Chip>(chip).isChecked = si }
    private fun MainActivity.vacio() = findViewById<View>(R.id.tvMapEmpty).visibility == View.VISIBLE

    @Test
    fun lasPlazasDelServidorSonMarcadoresYSeRecarganAlVolverAlMapa() {
        val main = abrirMapa()
        // Plaza 1's marker shows the hourly price as its title and the address as its snippet.
        val alcala = main.mMap!!.markers.first { (it.tag as PlazaGaraje).id == 1L }
        assertEquals("2.5€/hora", alcala.title)
        assertEquals("Calle de Alcala 45, Madrid", alcala.snippet)
        // Sin permiso de ubicación no hay ubicación conocida: "Cercanas" no quita ninguna.
        main.marcar(R.id.chipCercanas)
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), main.ids())

        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // The test leaves for Perfil, stops the server, then returns to the map, so the map's
        // reload has to fail.
        nav.selectedItemId = R.id.nav_perfil
        servidor.stop()
        nav.selectedItemId = R.id.nav_mapa
        // The markers are already gone as soon as the tab comes back, before the failing request
        // ends.
        assertTrue(main.mMap!!.markers.isEmpty())
        // The longer wait leaves time for the connection error against the stopped server.
        Pruebas.esperar(30) { main.vacio() }
        assertEquals("Error de conexión", ShadowToast.getTextOfLatestToast())

        // El backend vuelve con la semilla y sin las sesiones de antes: se entra de nuevo.
        servidor = Pruebas.reiniciarBackend()
        // The restarted backend no longer knows the old session, so the stored auth is cleared and
        // a new login is made. Only the session that login stores is used; the returned intent is
        // ignored.
        SessionManager.clearAuthState()
        iniciarSesion()
        // Passing through another tab makes selecting the map a real switch, which loads the
        // plazas again.
        nav.selectedItemId = R.id.nav_reservas
        nav.selectedItemId = R.id.nav_mapa
        Pruebas.esperar(30) { main.mMap!!.markers.size == 5 }
        assertFalse(main.vacio())
    }

    @Test
    fun losFiltrosSeSumanYSinPlazasSeVeElTextoVacio() {
        val intent = iniciarSesion()
        // Plaza 2 is made a favourite of user 3 before the map loads, so the Favoritas chip has a
        // plaza to keep.
        runBlocking { RetrofitClient.instance.agregarFavorito(3, 2) }
        val main = abrirMapa(intent)
        // Android contesta con arrays vacíos la petición de ubicación hecha con la de avisos abierta;
        // al contestar la de avisos, el mapa la hace otra vez.
        val perdida = shadowOf(main).lastRequestedPermission
        // Answering the lost request with empty arrays, as the comment above describes, reproduces
        // the case the map must recover from.
        main.onRequestPermissionsResult(perdida.requestCode, arrayOf(), intArrayOf())
        // Granting the notifications request is what makes the map ask for location a second time.
        main.onRequestPermissionsResult(9912, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // El usuario concede el permiso que pide el mapa: la ubicación se pone en marcha sin recrearlo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // This last known GPS fix is the position the map should read once location works, so the
        // camera is expected at latitude 40.46.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.46; longitude = -3.69 })
        val pedido = shadowOf(main).lastRequestedPermission
        // Reference inequality shows that a new permission request was made, rather than the lost
        // one being reused.
        assertTrue(pedido !== perdida)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), pedido.requestedPermissions.toList())
        main.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Draining the main looper lets the location setup and the camera move finish before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.mMap!!.isMyLocationEnabled)
        assertEquals(40.46, main.mMap!!.cameraPosition.target.latitude, 1e-9)

        // Chips combine: each one added narrows the result further, from ids 1,2,4,5 to 1,2 and
        // then to 2.
        main.marcar(R.id.chipPrecioEconomico)
        assertEquals(listOf(1L, 2L, 4L, 5L), main.ids())
        main.marcar(R.id.chipTopValoradas)
        assertEquals(listOf(1L, 2L), main.ids())
        main.marcar(R.id.chipFavoritas)
        assertEquals(listOf(2L), main.ids())
        main.marcar(R.id.chipPrecioEconomico, false)
        main.marcar(R.id.chipTopValoradas, false)
        main.marcar(R.id.chipFavoritas, false)
        // With every other chip off, Cercanas alone keeps only plaza 3 near the fix at 40.46,
        // -3.69.
        main.marcar(R.id.chipCercanas)
        assertEquals(listOf(3L), main.ids())
        assertFalse(main.vacio())
        // Adding the price chip to Cercanas leaves no plaza, so the empty text appears with its
        // message.
        main.marcar(R.id.chipPrecioEconomico)
        assertEquals(emptyList<Long>(), main.ids())
        assertTrue(main.vacio())
        assertEquals("No hay plazas que mostrar", main.findViewById<TextView>(R.id.tvMapEmpty).text.toString())
    }

    @Test
    fun elDialogoAvanzadoFiltraSigueAlChipYLimpiarLoQuita() {
        val main = abrirMapa()
        // aplicar opens the dialog from its chip, fills both price fields and both dropdowns,
        // presses the given button, then drains the main looper so the filter is applied before
        // markers are read.
        fun aplicar(min: String, max: String, tam: String, nota: String, boton: Int = AlertDialog.BUTTON_POSITIVE) {
            main.findViewById<View>(R.id.chipAdvancedFilters).performClick()
            val d = ShadowAlertDialog.getLatestAlertDialog()
            d.findViewById<EditText>(R.id.etMinPrice).setText(min)
            d.findViewById<EditText>(R.id.etMaxPrice).setText(max)
            // Passing false to setText sets the dropdown text without triggering the
            // AutoCompleteTextView's suggestion filtering.
            d.findViewById<AutoCompleteTextView>(R.id.spDimensionFilter).setText(tam, false)
            d.findViewById<AutoCompleteTextView>(R.id.spRatingFilter).setText(nota, false)
            d.getButton(boton).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val top = main.findViewById<Chip>(R.id.chipTopValoradas)
        // A price range from 2 to 3 keeps ids 1 and 4.
        aplicar("2", "3", "TODAS", "TODAS")
        assertEquals(listOf(1L, 4L), main.ids())
        // A comma decimal minimum and a non-numeric maximum do not block the filter: together with
        // GRANDE they leave ids 3 and 5.
        aplicar("1,5", "abc", "GRANDE", "TODAS")
        assertEquals(listOf(3L, 5L), main.ids())
        // Choosing 4★+ in the dialog also checks the Top valoradas chip, and choosing 3★+ below
        // unchecks it again.
        aplicar("", "", "MEDIANA", "4★+")
        assertEquals(listOf(1L), main.ids())
        assertTrue(top.isChecked)
        aplicar("", "", "TODAS", "3★+")
        assertEquals(listOf(1L, 2L), main.ids())
        assertFalse(top.isChecked)
        // The negative button clears the advanced filters whatever was typed, so all five ids come
        // back.
        aplicar("9", "", "", "", AlertDialog.BUTTON_NEGATIVE)
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), main.ids())
        // The chip is checked by hand so the final clear can be shown to uncheck it too.
        top.isChecked = true
        // A minimum price of 9 leaves no plaza, and the empty text shows.
        aplicar("9", "", "TODAS", "TODAS")
        assertTrue(main.vacio())
        aplicar("", "", "", "", AlertDialog.BUTTON_NEGATIVE)
        assertFalse(top.isChecked)
        assertEquals(5, main.ids().size)
    }

    @Test
    fun laBusquedaSugiereMueveLaCamaraYLosBotonesHacenZoom() {
        val main = abrirMapa()
        val mapa = main.mMap!!
        // The shadow only ever sets this flag to true, so it is reset before the searches under
        // test.
        SombraGeocoder.enHiloPrincipal = false
        // The two identical entries check that a repeated address gives only one suggestion row.
        SombraGeocoder.direcciones = listOf(direccion("Gran Via 1, Madrid", 40.42, -3.70),
            direccion("Gran Via 1, Madrid", 40.42, -3.70), direccion("Gran Via 9, Bilbao", 43.26, -2.93))
        val campo = main.findViewById<EditText>(R.id.etSearchPlace)
        val lista = main.findViewById<RecyclerView>(R.id.rvSearchSuggestions)
        // Two characters give no suggestions even after a second of idle time, so the list stays
        // hidden.
        campo.setText("Gr")
        // idleFor moves the main looper's clock on by a second, which runs any delayed lookup that
        // is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, lista.visibility)
        campo.setText("Gran Via")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Pruebas.esperar { lista.visibility == View.VISIBLE }
        // Each row shows the text before the first comma and then the full line; the duplicated
        // address appears only once.
        assertEquals(listOf("Gran Via 1", "Gran Via 1, Madrid", "Gran Via 9", "Gran Via 9, Bilbao"), Pruebas.textos(lista))
        val madrid = SombraGeocoder.direcciones[0]
        // Only the last address is left, so any lookup made after the click can return nothing but
        // that place.
        SombraGeocoder.direcciones = SombraGeocoder.direcciones.drop(2)
        lista.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Gran Via 9, Bilbao", campo.text.toString())
        Pruebas.esperar { mapa.cameraPosition.target.latitude == 43.26 }
        // Picking a suggestion zooms to 15; each zoom button then moves one step, giving 16 and
        // then 14 after two presses out.
        assertEquals(15f, mapa.cameraPosition.zoom)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, lista.visibility)

        main.findViewById<View>(R.id.btnMapZoomIn).performClick()
        assertEquals(16f, mapa.cameraPosition.zoom)
        main.findViewById<View>(R.id.btnMapZoomOut).performClick()
        main.findViewById<View>(R.id.btnMapZoomOut).performClick()
        assertEquals(14f, mapa.cameraPosition.zoom)

        SombraGeocoder.direcciones = listOf(madrid)
        // The IME search action looks up the current text again, and with only the first address
        // set the camera goes back to 40.42.
        campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Pruebas.esperar { mapa.cameraPosition.target.latitude == 40.42 }
        SombraGeocoder.direcciones = emptyList()
        // An empty lookup result is reported with a toast instead of a camera move.
        campo.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Pruebas.esperar { ShadowToast.getTextOfLatestToast() == "Lugar no encontrado" }
        // None of the lookups in this test ran on the main looper.
        assertFalse(SombraGeocoder.enHiloPrincipal)

        main.findViewById<View>(R.id.btnClearSearch).performClick()
        assertEquals("", campo.text.toString())
    }
}
