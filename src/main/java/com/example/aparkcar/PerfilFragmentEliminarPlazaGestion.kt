/*
 * Deletes a plaza from the management sheet and handles three outcomes. Success confirms,
 * dismisses the sheet and reloads the owner's plazas. An HTTP error shows a message derived from
 * the response. A thrown exception is logged and shown.
 */
package com.example.aparkcar

import android.util.Log
import android.widget.Toast
import com.example.aparkcar.models.PlazaGaraje
import com.google.android.material.bottomsheet.BottomSheetDialog

internal suspend fun PerfilFragment.eliminarPlazaDesdeGestion(
        plaza: PlazaGaraje,
        bottomSheet: BottomSheetDialog,
    ) {
        try {
            val response = RetrofitClient.instance.eliminarPlaza(plaza.id)
            if (response.isSuccessful) {
                Toast.makeText(
                    context,
                    getString(R.string.gestion_plaza_eliminada),
                    Toast.LENGTH_SHORT,
                ).show()
                bottomSheet.dismiss()
                cargarPlazasPropietario()
            } else {
                Toast.makeText(context, UiErrorMessages.fromResponse(response), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Logged before the toast, so the failure stays in logcat after the message fades.
            Log.e("BORRADO", "Error: ${e.message}")
            Toast.makeText(context, UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
        }
}
