/*
 * Robolectric tests of the notification lists opened from the profile's income and notices cards,
 * and of NotificacionesActivity. They reuse PerfilTest's companion helpers to log in, open the
 * profile and find rows. Each test then waits until the list's adapter holds the expected count
 * and the progress bar is gone. Tapping a row opens an AlertDialog whose buttons lead to the plaza
 * detail or the reservations tab, and actual() drains the main looper before reading the fragment
 * on screen.
 */
package com.example.aparkcar

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.example.aparkcar.PerfilTest.Companion.abrirPerfil
import com.example.aparkcar.PerfilTest.Companion.entrar
import com.example.aparkcar.PerfilTest.Companion.fila
import com.example.aparkcar.PerfilTest.Companion.toast
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificacionesTest {
    @Before
    fun setUp() {
        Pruebas.reiniciarBackend()
    }

    private fun actual(main: MainActivity): Fragment? {
        // Idling first lets pending fragment transactions commit, so the fragment returned is the
        // one shown after the last click.
        shadowOf(main.mainLooper).idle()
        return main.supportFragmentManager.findFragmentById(R.id.fragment_container)
    }

    /** Pulsa la tarjeta del perfil y espera la lista con [filas] avisos. */
    private fun abrir(main: MainActivity, tarjeta: Int, filas: Int): RecyclerView {
        main.findViewById<View>(tarjeta).performClick()
        Pruebas.esperar {
            // The lookup is nullable because the list does not exist until the fragment swap
            // happens. The test also requires a hidden progress bar, so a list that is still
            // loading is not read.
            main.findViewById<RecyclerView?>(R.id.rvNotificaciones)?.adapter?.itemCount == filas &&
                main.findViewById<View>(R.id.pbNotificaciones).visibility == View.GONE
        }
        return main.findViewById(R.id.rvNotificaciones)
    }

    private fun tocar(rv: RecyclerView, texto: String): AlertDialog {
        fila(rv, texto).performClick()
        // The cast assumes the latest dialog is an AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun laTarjetaDeIngresosAbreSuListaConElTotalYVuelve() {
        val main = entrar("laura@correo.example", "Laura1234")
        abrirPerfil(main, 3)
        val rv = abrir(main, R.id.cardIngresos, 4)
        assertTrue(actual(main) is NotificacionesFragment)
        assertEquals("Ingresos", main.findViewById<MaterialToolbar>(R.id.toolbarNotificaciones).title)
        // The income list shows the account's income total, 23.30€.
        assertEquals("23.30€", main.findViewById<TextView>(R.id.tvTotalIngresos).text)
        assertTrue(Pruebas.textos(rv).containsAll(listOf("Nuevo ingreso", "Plaza en Calle de Fuencarral 120", "Madrid", "+3.60€")))
        // Un ingreso no lleva a reservas: solo "Ver detalle" y "Cerrar".
        assertEquals(View.GONE, tocar(rv, "+3.60€").getButton(DialogInterface.BUTTON_NEUTRAL).visibility)
        // The dialog is dismissed so it stops being the latest dialog.
        ShadowDialog.getLatestDialog().dismiss()

        val volver = ArrayList<View>()
        // The back arrow is found by its Volver content description, and single() requires exactly
        // one match.
        main.findViewById<View>(R.id.toolbarNotificaciones).findViewsWithText(volver, "Volver", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        volver.single().performClick()
        assertTrue(actual(main) is PerfilFragment)
    }

    @Test
    fun unAvisoAbreLaPlazaOLasReservas() {
        val main = entrar("laura@correo.example", "Laura1234")
        abrirPerfil(main, 3)
        val rv = abrir(main, R.id.cardAvisos, 2)
        assertEquals("Avisos", main.findViewById<MaterialToolbar>(R.id.toolbarNotificaciones).title)
        // The notices list hides the income summary card.
        assertEquals(View.GONE, main.findViewById<View>(R.id.cardKpiIngresos).visibility)
        val texto = "Tu plaza en Calle de Fuencarral 120, Madrid ha recibido una valoracion de 4 estrellas"
        val dialogo = tocar(rv, texto)
        assertEquals("Ir a reservas", dialogo.getButton(DialogInterface.BUTTON_NEUTRAL).text)
        // The positive button opens the plaza detail with the plaza id and address as extras.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val detalle = Pruebas.abierta(main, DetallePlazaActivity::class.java)
        assertEquals(2L, detalle.getLongExtra("PLAZA_ID", -1))
        assertEquals("Calle de Fuencarral 120, Madrid", detalle.getStringExtra("DIRECCION"))

        // A fresh dialog's neutral button switches to the reservations tab.
        tocar(rv, texto).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(actual(main) is MisReservasFragment)
    }

    @Test
    fun unaListaVaciaMuestraSuEstadoYVuelveAlPerfil() {
        val main = entrar("marta@correo.example", "Marta1234")
        abrirPerfil(main, 2)
        abrir(main, R.id.cardAvisos, 0)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.lytEmptyStateNotif).visibility)
        // The empty state's action button leads back to the profile.
        main.findViewById<View>(R.id.btnEmptyNotifAction).performClick()
        assertTrue(actual(main) is PerfilFragment)
    }

    @Test
    fun laActividadListaTodosLosAvisosOLoDiceSiNoHay() {
        PerfilTest.entrar("laura@correo.example", "Laura1234")
        val actividad = Robolectric.buildActivity(NotificacionesActivity::class.java).setup().get()
        val rv = actividad.findViewById<RecyclerView>(R.id.rvNotificaciones)
        // The activity lists all six of this account's notifications.
        Pruebas.esperar { rv.adapter?.itemCount == 6 }
        assertTrue(Pruebas.textos(rv).containsAll(listOf("Nuevo ingreso", "Nueva valoracion")))

        // The auth state is cleared before logging in as an account that has no notices.
        SessionManager.clearAuthState()
        PerfilTest.entrar("carlos@correo.example", "Carlos1234")
        Robolectric.buildActivity(NotificacionesActivity::class.java).setup()
        toast("No tienes avisos nuevos")
    }
}
