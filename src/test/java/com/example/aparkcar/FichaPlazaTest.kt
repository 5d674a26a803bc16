/*
 * Exercises the plaza detail dialog opened by tapping a map marker: title, price, rating badge,
 * photos, favourite toggling and the reserve button. A rating is created through the API after the
 * map has loaded, so the badge must come from a fresh server request rather than from the loaded
 * plaza. Local helpers tap a marker by plaza id and read text and visibility from the latest
 * dialog.
 */
package com.example.aparkcar

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.aparkcar.models.PlazaGaraje
import com.example.aparkcar.models.ValoracionRequest
import com.google.android.material.chip.Chip
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FichaPlazaTest {
    @Before fun backend() { Pruebas.reiniciarBackend() }

    @Test
    fun laFichaMuestraDatosValoracionFotosFavoritoYLlevaAReservar() {
        val intent = iniciarSesion()
        val nueva = publicarPlazaConFotos(40.44, -3.71, 1)
        val main = abrirMapa(intent, 6)
        // Carlos valora su reserva 3 (plaza 4) con el mapa ya cargado: la plaza cargada no tiene
        // valoraciones y la ficha muestra la del resumen del servidor.
        runBlocking { RetrofitClient.instance.crearValoracion(ValoracionRequest(3, 2)) }
        val mapa = main.mMap!!
        fun abrir(id: Long): android.app.Dialog {
            // Each marker carries its PlazaGaraje as its tag, and that tag's id picks which marker
            // to tap.
            mapa.clickMarker(mapa.markers.first { (it.tag as PlazaGaraje).id == id })
            return ShadowDialog.getLatestDialog()
        }
        fun android.app.Dialog.texto(id: Int) = findViewById<TextView>(id).text.toString()
        fun android.app.Dialog.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

        // The rating created above, ValoracionRequest(3, 2), gives 2 points, so
        // mostrarValoracionPlaza averages one rating of 2 to 2.0 and the badge count is 1.
        val serrano = abrir(4)
        assertEquals("Calle de Serrano 60, Madrid", serrano.texto(R.id.tvTituloPlaza))
        assertEquals("3.0€ / hora • MEDIANA", serrano.texto(R.id.tvPrecioPlaza))
        Pruebas.esperar { serrano.texto(R.id.tvValoracionPlaza) == "2,0★ (1)" }
        // This plaza shows the single image view and the image notice, with the photo pager
        // hidden.
        assertEquals(listOf(true, false, true), listOf(serrano.visible(R.id.ivFotoPlaza),
            serrano.visible(R.id.vpFotosPlaza), serrano.visible(R.id.tvAvisoImagen)))
        serrano.dismiss()

        val ficha = abrir(nueva.id)
        // The new plaza shows the pager instead: its counter starts at 1 / 2 and there are two
        // dots, while the single image and the notice stay hidden.
        Pruebas.esperar { ficha.visible(R.id.vpFotosPlaza) }
        assertEquals("1 / 2", ficha.texto(R.id.tvContadorFotos))
        assertEquals(2, ficha.findViewById<LinearLayout>(R.id.lytDotsFotosPlaza).childCount)
        assertEquals(listOf(false, false), listOf(ficha.visible(R.id.ivFotoPlaza), ficha.visible(R.id.tvAvisoImagen)))

        // With the favourites filter on and no favourites, the map shows no markers; adding the
        // plaza must bring its marker back and removing it must hide it again.
        main.findViewById<Chip>(R.id.chipFavoritas).isChecked = true
        assertEquals(0, mapa.markers.size)
        val favorito = ficha.findViewById<TextView>(R.id.btnFavorito)
        favorito.performClick()
        Pruebas.esperar { favorito.text == "Quitar de favoritos" }
        assertEquals("Plaza anadida a favoritos", ShadowToast.getTextOfLatestToast())
        // User 3's favourites are read from the server directly, which shows the change was saved
        // and not only displayed.
        assertEquals(listOf(nueva.id), runBlocking { RetrofitClient.instance.obtenerFavoritos(3).body()!!.map { it.plazaId } })
        assertEquals(listOf(nueva.id), mapa.markers.map { (it.tag as PlazaGaraje).id })
        favorito.performClick()
        Pruebas.esperar { favorito.text == "Anadir a favoritos" }
        assertEquals("Plaza eliminada de favoritos", ShadowToast.getTextOfLatestToast())
        assertEquals(0, mapa.markers.size)

        // Reserving opens DetallePlazaActivity with the plaza's id, address, price, photo and size
        // as intent extras.
        ficha.findViewById<View>(R.id.btnReservar).performClick()
        val reserva = Pruebas.abierta(main, DetallePlazaActivity::class.java)
        assertEquals(nueva.id, reserva.getLongExtra("PLAZA_ID", -1))
        assertEquals("Calle Nueva 1, Madrid", reserva.getStringExtra("DIRECCION"))
        assertEquals(2.0, reserva.getDoubleExtra("PRECIO", 0.0), 0.0)
        assertEquals(nueva.fotoUrl, reserva.getStringExtra("FOTO"))
        assertEquals("GRANDE", reserva.getStringExtra("DIMENSIONES"))
    }
}
