/*
 * Comparator ordering Reserva elements by ordenarReservasIdReserva, largest id first.
 */
package com.example.aparkcar

import com.example.aparkcar.models.Reserva
import kotlin.comparisons.compareValues

class MisReservasFragmentOrdenarReservasPorIdDescendente<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Descending order: operands are swapped
        val aValue = ordenarReservasIdReserva(b as Reserva)
        val bValue = ordenarReservasIdReserva(a as Reserva)
        // Example: ids 2 and 9 give compareValues(9, 2) > 0, so 9 comes first.
        return compareValues(aValue, bValue)
    }

}
