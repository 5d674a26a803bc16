/*
 * Deletes a plaza by id. Only when the server reports success does it confirm with a toast, close
 * the dialog and reload the owner's plazas.
 */
package com.example.aparkcar

import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog

internal suspend fun PerfilFragment.ejecutarAccionBorrar(id: Long, dialog: BottomSheetDialog) {
        val response = RetrofitClient.instance.eliminarPlaza(id)
        if (response.isSuccessful) {
            Toast.makeText(context, "Plaza eliminada", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
            cargarPlazasPropietario()
        }
}
