/*
 * Checks that, with no session, MainActivity redirects to the welcome screen and finishes without
 * inflating any layout, and that the welcome screen's login button then opens LoginActivity.
 */
package com.example.aparkcar

import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArranqueTest {

    @Test
    fun sinSesionElLanzadorLlevaALaBienvenidaYDeAhiAlLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val siguiente = shadowOf(main).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, siguiente.component?.className)
        // MainActivity must finish itself as well as start the welcome screen.
        assertTrue(main.isFinishing)
        // La puerta de sesión va antes de setContentView: no se infla el mapa.
        assertEquals(0, main.findViewById<ViewGroup>(android.R.id.content).childCount)

        // The intent MainActivity started is used to build the welcome screen, following the real
        // launch path.
        val auth = Robolectric.buildActivity(AuthActivity::class.java, siguiente).setup().get()
        auth.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(auth).nextStartedActivity.component?.className)
    }
}
