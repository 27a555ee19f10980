/*
 * Renders a "Cerrar" button that hides the info panel by setting the shared verInfo state to
 * false.
 */
package ar.com.prirario.tv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BotonCerrarInfo(
    private val verInfo: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Boton(texto = "Cerrar", onClick = { verInfo.value = false })
    }
}
