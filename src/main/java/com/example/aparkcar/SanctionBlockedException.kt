package com.example.aparkcar

import com.example.aparkcar.models.SanctionErrorResponse

/** Fallo de login o refresh de una cuenta sancionada; lleva la sanción que envió el servidor. */
class SanctionBlockedException(val sanction: SanctionErrorResponse) :
    Exception(sanction.message ?: "Cuenta sancionada")
