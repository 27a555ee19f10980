/*
 * Reads a picked photo on the IO dispatcher and, on success, updates the form state; on failure
 * only the error message changes.
 */
package ar.com.prirario.tv.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun elegirFoto(
    contexto: Context, uri: Uri,
    fotoNueva: MutableState<ByteArray?>,
    fotoVista: MutableState<Uri?>,
    quitarFoto: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    runCatching { withContext(Dispatchers.IO) { leerFoto(contexto, uri) } }
        .onSuccess {
            fotoNueva.value = it
            fotoVista.value = uri
            // A newly picked photo cancels any pending removal of the old one.
            quitarFoto.value = false
            error.value = null
        }
        .onFailure {
            error.value = "No se pudo leer esa foto. Probá con otra."
        }
}
