package com.example.aparkcar

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Arranca la app bajo Robolectric como lo haría el lanzador: abre MainActivity contra el backend
 * de stubs/ (o el de -Daparkcar.baseUrl), sigue las pantallas que se abren e imprime los textos
 * de la última. No es una prueba: `mvn test -Dtest=IniciarApp` (ver README).
 */
@RunWith(RobolectricTestRunner::class)
class IniciarApp {

    @Test
    fun iniciar() {
        if (System.getProperty("aparkcar.baseUrl").isNullOrBlank()) Pruebas.reiniciarBackend()
        var pantalla: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var siguiente: Intent? = shadowOf(pantalla).nextStartedActivity
        while (siguiente != null) {
            pantalla = Robolectric.buildActivity(Class.forName(siguiente.component!!.className) as Class<Activity>, siguiente).setup().get()
            siguiente = shadowOf(pantalla).nextStartedActivity
        }
        Pruebas.esperar { true }
        println("== ${pantalla.javaClass.simpleName} ==")
        Pruebas.textos(pantalla.window.decorView).forEach { println(it) }
    }
}
