/*
 * Carries aggregate figures on reservations, simulated income, incidents, ratings and active
 * drivers, with several metrics also given for the last 30 days; every field defaults to zero, so
 * an instance can be built with no arguments.
 */
package com.example.aparkcar.models

data class AnalyticsOverview(
    val reservasTotal: Long = 0,
    val reservasConfirmadas: Long = 0,
    val reservasCanceladas: Long = 0,
    val reservasUltimos30Dias: Long = 0,
    val ratioCancelacion: Double = 0.0,
    val ingresosSimuladosTotales: Double = 0.0,
    val ingresosSimuladosUltimos30Dias: Double = 0.0,
    val incidenciasAbiertas: Long = 0,
    val incidenciasEnRevision: Long = 0,
    val incidenciasResueltas: Long = 0,
    val incidenciasUltimos30Dias: Long = 0,
    val valoracionesTotal: Long = 0,
    val valoracionesUltimos30Dias: Long = 0,
    val valoracionMediaGlobal: Double = 0.0,
    val conductoresActivos: Long = 0
)
