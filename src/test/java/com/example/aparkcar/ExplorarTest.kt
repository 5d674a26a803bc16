/*
 * Robolectric tests for the map exploration screen, with the Geocoder replaced by SombraGeocoder,
 * whose fields the tests set before searching and read afterwards. The explorar helper puts
 * ExplorarFragment into MainActivity's container and waits for its GoogleMap, so tests can inspect
 * markers and the camera. The tests cover marker grouping, zooming in on a tapped group, address
 * searches that hit and miss, and the reload button after the backend could not be reached.
 */
package com.example.aparkcar

import android.view.View
import androidx.appcompat.widget.SearchView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SombraGeocoder::class])
class ExplorarTest {
    private lateinit var servidor: backend.BackendServer

    @Before fun backend() { servidor = Pruebas.reiniciarBackend() }

    /** Pone ExplorarFragment en el contenedor de MainActivity y devuelve su mapa. */
    private fun explorar(main: MainActivity): Pair<ExplorarFragment, GoogleMap> {
        val fragment = ExplorarFragment()
        // The container is made visible, and commitNow attaches the fragment synchronously, so its
        // child map fragment can be found on the next lines.
        main.findViewById<View>(R.id.fragment_container).visibility = View.VISIBLE
        main.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        var mapa: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { mapa = it }
        // getMapAsync delivers the map through a callback, so this waits until the callback has
        // set it.
        Pruebas.esperar { mapa != null }
        return fragment to mapa!!
    }

    @Test
    fun agrupaLasPlazasCercanasAcercaAlTocarUnGrupoYBusca() {
        val intent = iniciarSesion()
        publicarPlazaConFotos(40.4655, -3.6895, 0)
        val (fragment, mapa) = explorar(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get())
        // A zoom 12: Alcalá, Fuencarral, Serrano y Delicias en un grupo; Castellana y la nueva, otro de dos.
        Pruebas.esperar { mapa.markers.map { it.title }.sorted() == listOf("2", "4") }

        // Tapping the group of two must move the camera to the given point and zoom in beyond 15.
        mapa.clickMarker(mapa.markers.first { it.title == "2" })
        assertEquals(40.46525, mapa.cameraPosition.target.latitude, 1e-9)
        assertEquals(-3.68925, mapa.cameraPosition.target.longitude, 1e-9)
        assertTrue(mapa.cameraPosition.zoom > 15)

        val buscador = fragment.requireView().findViewById<SearchView>(R.id.searchViewDestino)
        // The flag is reset before searching, and the final assertFalse checks that it is still
        // false after both searches.
        SombraGeocoder.enHiloPrincipal = false
        SombraGeocoder.direcciones = listOf(direccion("Puerta del Sol, Madrid", 40.4169, -3.7035))
        buscador.setQuery("Puerta del Sol", true)
        // A single matching address moves the camera to its coordinates at zoom 15.
        Pruebas.esperar { mapa.cameraPosition.target.latitude == 40.4169 }
        assertEquals(15f, mapa.cameraPosition.zoom)
        SombraGeocoder.direcciones = emptyList()
        // With no addresses returned, the search must report the miss in a toast that names the
        // query.
        buscador.setQuery("Xyzzy", true)
        Pruebas.esperar { ShadowToast.getTextOfLatestToast() == "No se encontró: Xyzzy" }
        assertFalse(SombraGeocoder.enHiloPrincipal)
    }

    @Test
    fun trasUnaCargaFallidaElBotonRecargaLasPlazas() {
        val main = abrirMapa()
        // The server is stopped before the fragment loads, so the first load of plazas fails,
        // which shows the reload button and a no-connection toast.
        servidor.stop()
        val (fragment, mapa) = explorar(main)
        val recargar = fragment.requireView().findViewById<View>(R.id.btnReloadPlazasMapa)
        Pruebas.esperar(30) { recargar.visibility == View.VISIBLE }
        assertEquals("Sin conexión. Pulsa reintentar.", ShadowToast.getTextOfLatestToast())

        servidor = Pruebas.reiniciarBackend()
        // A new backend needs a new login, so the old auth state is cleared first.
        SessionManager.clearAuthState()
        iniciarSesion()
        recargar.performClick()
        // The button hides as soon as it is pressed, before the reload finishes; the two markers
        // appear once it has.
        assertEquals(View.GONE, recargar.visibility)
        Pruebas.esperar(30) { mapa.markers.size == 2 }
    }
}
