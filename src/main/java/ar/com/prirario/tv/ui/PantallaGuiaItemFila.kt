/*
 * Renders one channel row of a lazy list by index. It takes the channel from items, its programmes
 * from the guide map by channel id, and its favourite flag, then passes them with the current time
 * to FilaCompacta.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

internal class PantallaGuiaItemFila(
    private val items: List<Canal>,
    private val alVer: (Canal, List<Canal>) -> Unit,
    private val filas: List<Canal>,
    private val guia: State<Map<String, List<Programa>>>,
    private val favoritos: State<Set<String>>,
    private val ahora: MutableLongState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            val canal = items[index]
            // A channel with no entry in the guide map gets null programmes.
            val programas = guia.value[canal.id]
            FilaCompacta(
                canal = canal,
                programas = programas,
                favorito = favoritos.value.contains(canal.id),
                ahoraMs = ahora.longValue,
                alClic = remember(alVer, canal, filas) { ClickVerCanal(alVer, canal, filas) },
            )
        }
    }
}
