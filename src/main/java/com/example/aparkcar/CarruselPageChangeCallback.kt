/*
 * Keeps the carousel's page dots and counter in step with the ViewPager2 page the user lands on.
 */
package com.example.aparkcar

import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

/** Actualiza los puntos y contador cuando cambia la página del carrusel. */
class CarruselPageChangeCallback(
    private val activity: MainActivity,
    private val dots: LinearLayout,
    private val urls: List<String>,
    private val tvContador: TextView
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        activity.renderDotsCarrusel(dots, urls.size, position)
        // Position is zero-based, so the counter adds one: page 0 of 4 shows as 1 of 4.
        tvContador.text = activity.getString(R.string.carrusel_contador_format, position + 1, urls.size)
    }
}
