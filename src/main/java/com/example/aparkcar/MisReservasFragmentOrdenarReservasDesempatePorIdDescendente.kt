/*
 * Comparator wrapper that keeps the wrapped comparator's order and breaks its ties by
 * ordenarReservasIdReserva, largest id first.
 */
package com.example.aparkcar

import com.example.aparkcar.models.Reserva
import kotlin.comparisons.compareValues

class MisReservasFragmentOrdenarReservasDesempatePorIdDescendente<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = this.comparator.compare(a, b)
        // Example: tied ids 3 and 8 give compareValues(8, 3) > 0, so 8 sorts before 3.
        if (previousCompare != 0) return previousCompare
        // Descending order: operands are swapped
        val aValue = ordenarReservasIdReserva(b as Reserva)
        val bValue = ordenarReservasIdReserva(a as Reserva)
        return compareValues(aValue, bValue)
    }

}
