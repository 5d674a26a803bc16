/*
 * Deletes a plaza by id. On success it confirms, closes the dialog and reloads the owner's plazas,
 * and any exception from the call is turned into a toast.
 */
package com.example.aparkcar

import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog

internal suspend fun PerfilFragment.borrarPlaza(id: Long, dialog: BottomSheetDialog) {
    try {
        val response = RetrofitClient.instance.eliminarPlaza(id)
        if (response.isSuccessful) {
            // requireContext needs the fragment to be attached when the call returns.
            Toast.makeText(requireContext(), "Plaza eliminada", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            cargarPlazasPropietario()
        }
    } catch (e: Exception) {
        Toast.makeText(requireContext(), UiErrorMessages.fromException(e), Toast.LENGTH_SHORT).show()
    }
}
