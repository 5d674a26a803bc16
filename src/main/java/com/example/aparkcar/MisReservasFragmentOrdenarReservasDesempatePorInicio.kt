/*
 * Comparator wrapper that defers to the wrapped comparator and, on a tie, orders by the start
 * millis ordenarReservasFechaInicioMillis derives from the fragment, the given SimpleDateFormat
 * and each Reserva, earliest first.
 */
package com.example.aparkcar

import com.example.aparkcar.models.Reserva
import java.text.SimpleDateFormat
import kotlin.comparisons.compareValues

class MisReservasFragmentOrdenarReservasDesempatePorInicio<T>(private val comparator: Comparator<T>, private val fragment: MisReservasFragment, private val sdf: SimpleDateFormat) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = this.comparator.compare(a, b)
        if (previousCompare != 0) return previousCompare
        // Both millis values are recomputed on every tied comparison; nothing is cached.
        val aValue = ordenarReservasFechaInicioMillis(this.fragment, this.sdf, a as Reserva)
        val bValue = ordenarReservasFechaInicioMillis(this.fragment, this.sdf, b as Reserva)
        return compareValues(aValue, bValue)
    }

}
