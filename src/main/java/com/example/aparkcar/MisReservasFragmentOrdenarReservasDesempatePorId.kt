/*
 * Comparator wrapper that keeps the wrapped comparator's order and, only when it returns 0, breaks
 * the tie by ordenarReservasIdReserva ascending.
 */
package com.example.aparkcar

import com.example.aparkcar.models.Reserva
import kotlin.comparisons.compareValues

class MisReservasFragmentOrdenarReservasDesempatePorId<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = this.comparator.compare(a, b)
        if (previousCompare != 0) return previousCompare
        // Both elements must be Reserva, whatever T is declared as.
        val aValue = ordenarReservasIdReserva(a as Reserva)
        val bValue = ordenarReservasIdReserva(b as Reserva)
        return compareValues(aValue, bValue)
    }

}
