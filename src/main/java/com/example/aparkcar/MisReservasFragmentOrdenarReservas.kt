package com.example.aparkcar

import com.example.aparkcar.models.Reserva
import java.text.SimpleDateFormat

/** Clave de orden por id para los comparadores MisReservasFragmentOrdenarReservas*. */
fun ordenarReservasIdReserva(reserva: Reserva): Long = reserva.id ?: 0L

/** Clave de orden por inicio, leída con el sdf del fragment. */
fun ordenarReservasFechaInicioMillis(fragment: MisReservasFragment, sdf: SimpleDateFormat, reserva: Reserva): Long =
    fragment.fechaInicioMillis(sdf, reserva)
