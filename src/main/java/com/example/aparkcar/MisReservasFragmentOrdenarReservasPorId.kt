/*
 * Comparator ordering Reserva elements by ordenarReservasIdReserva ascending, with no wrapped
 * comparator.
 */
package com.example.aparkcar

import com.example.aparkcar.models.Reserva
import kotlin.comparisons.compareValues

class MisReservasFragmentOrdenarReservasPorId<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // compareValues puts a null value before any non-null one.
        val aValue = ordenarReservasIdReserva(a as Reserva)
        val bValue = ordenarReservasIdReserva(b as Reserva)
        return compareValues(aValue, bValue)
    }

}
