/*
 * Wraps channel opening with the parental check. The returned lambda opens an unlocked channel at
 * once. Otherwise it stores the channel and its list in pendiente, which shows a PIN dialog.
 * Accepting checks the PIN through Portal on the IO dispatcher. On success, the group is unlocked
 * in Biblioteca, the dialog closes and the channel opens with the same list.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.navegacion.focoInicial
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Elegir un canal pasando por el control parental: si [Biblioteca.pidePin] lo traba, primero pide
 * el PIN; el correcto destraba el grupo del canal en esta sesión y lo abre.
 */
@Composable
internal fun abrirConPin(biblioteca: Biblioteca, alElegirCanal: (Canal, List<Canal>) -> Unit): (Canal, List<Canal>) -> Unit {
    var pendiente by remember { mutableStateOf<Pair<Canal, List<Canal>>?>(null) }
    val pin = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val alcance = rememberCoroutineScope()
    pendiente?.let { (canal, lista) ->
        AlertDialog(
            onDismissRequest = { pendiente = null },
            title = { Text("Control parental") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("${canal.nombre} pide el PIN.")
                    CampoPin("PIN", pin.value, Modifier.focoInicial()) { pin.value = it }
                    error.value?.let { Text(it, color = Colores.atencion) }
                }
            },
            confirmButton = {
                Boton("Aceptar", {
                    // Verification suspends, so it runs in the composition's coroutine scope
                    // rather than in the click handler itself.
                    alcance.launch {
                        error.value = null
                        runCatching {
                            // Success is read from error staying null. verificarPin reports a
                            // rejection through error, and the message of any thrown exception is
                            // stored there as well.
                            verificarPin({ withContext(Dispatchers.IO) { Portal.verificarPin(it) } }, pin, error)
                        }.onFailure { error.value = it.message }
                        if (error.value == null) {
                            // Unlocks the channel's whole group for the session, not only this
                            // channel.
                            biblioteca.desbloquear(canal.grupo)
                            pendiente = null
                            alElegirCanal(canal, lista)
                        }
                    }
                }, tipo = TipoBoton.PRINCIPAL)
            },
            dismissButton = { Boton("Cancelar", { pendiente = null }) },
            shape = RoundedCornerShape(20.dp),
            containerColor = Colores.l1,
        )
    }
    return { canal, lista ->
        if (biblioteca.pidePin(canal)) {
            // The PIN and the error are reset on each new request, so a cancelled attempt leaves
            // nothing behind.
            pin.value = ""
            error.value = null
            pendiente = canal to lista
        } else alElegirCanal(canal, lista)
    }
}
