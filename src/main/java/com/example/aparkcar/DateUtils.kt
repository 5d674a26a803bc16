package com.example.aparkcar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {

    /**
     * Lee una fecha del servidor ("yyyy-MM-dd'T'HH:mm:ss"). Una fecha nula o ilegible cuenta como
     * 0 (1970), igual que en la ordenación de reservas.
     */
    fun parseIso(fecha: String?): Calendar {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val millis = runCatching { sdf.parse(fecha ?: "")?.time ?: 0L }.getOrDefault(0L)
        return Calendar.getInstance().apply { timeInMillis = millis }
    }
}
