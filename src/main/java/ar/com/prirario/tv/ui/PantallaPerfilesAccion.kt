/*
 * Runs a suspending action on the IO dispatcher, then, only on success, clears both states and
 * calls alCambiarLista.
 */
package ar.com.prirario.tv.ui

import androidx.compose.runtime.MutableState
import ar.com.prirario.tv.datos.Perfil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ejecutarAccion(
    alCambiarLista: () -> Unit,
    accion: suspend () -> Unit,
    nuevo: MutableState<Boolean>,
    dialogo: MutableState<Perfil?>,
) {
    // runCatching catches every Throwable, cancellation included, so any failure skips the reset
    // and refresh.
    runCatching { withContext(Dispatchers.IO) { accion() } }
        .onSuccess {
            nuevo.value = false
            dialogo.value = null
            alCambiarLista()
        }
        .onFailure { it.message }
}
