/*
 * Renders one row item per position. It looks up the channel's guide entries by its id, picks the
 * program airing at `ahora`, and passes it to TarjetaCanal together with a detail text and two
 * callbacks. Each callback is bound to the channel in a small action object.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.Programa

/** Ítem de la fila: la tarjeta del canal en esa posición con el programa que está en el aire. */
class FilaCanalItem(
    private val items: List<Canal>,
    private val guia: Map<String, List<Programa>>,
    private val ahora: Long,
    private val detalle: (Canal) -> String?,
    private val alVer: (Canal) -> Unit,
    private val alEnfocar: (Canal) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, indice: Int) {
        // The channel's guide list may be absent from the map. `.first` keeps the program airing
        // now and drops the next one.
        val ahoraPrograma = Guia.ahoraYDespues(guia[items[indice].id], ahora).first
        // Channels flagged sinSenal show "Sin señal", and `detalle` is never called for them. The
        // action objects are remembered per callback and channel, so recompositions reuse them
        // until either one changes.
        TarjetaCanal(
            canal = items[indice],
            programa = ahoraPrograma,
            ahora = ahora,
            detalle = if (items[indice].sinSenal) "Sin señal" else detalle(items[indice]),
            alVer = remember(alVer, items[indice]) { VerCanalAccion(alVer, items[indice]) },
            alEnfocar = remember(alEnfocar, items[indice]) { EnfocarCanalAccion(alEnfocar, items[indice]) },
        )
    }
}
