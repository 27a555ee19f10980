/*
 * Shows the guide's detail panel in compact mode, built from shared state: the selected channel
 * and program, the favorites set and the current time. Choosing a channel closes the info view and
 * then passes the channel with the whole filas list to alVer. Toggling a favorite launches a
 * coroutine in alcance, because the library call suspends.
 */
package ar.com.prirario.tv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DetalleGuia(
    private val alVer: (Canal, List<Canal>) -> Unit,
    private val filas: List<Canal>,
    private val alcance: CoroutineScope,
    private val biblioteca: Biblioteca,
    private val elegido: MutableState<Pair<Canal, Programa?>?>,
    private val favoritos: State<Set<String>>,
    private val ahora: MutableLongState,
    private val verInfo: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading each State's value during composition makes the panel recompose whenever the
        // selection, favorites or clock change.
        Detalle(
            elegido = elegido.value,
            favoritos = favoritos.value,
            ahora = ahora.longValue,
            alVer = { canal -> verInfo.value = false; alVer(canal, filas) },
            alAlternarFavorito = { canal -> alcance.launch { alternarFavoritoCanalDetalle(biblioteca, canal) } },
            compacto = true,
        )
    }
}
