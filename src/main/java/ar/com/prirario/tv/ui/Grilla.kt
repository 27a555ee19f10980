package ar.com.prirario.tv.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

/** Ancho de la celda del canal, a la izquierda de cada fila. */
internal val ANCHO_CANAL = 230.dp

/**
 * La grilla de la guía: las horas arriba y una fila por canal con sus programas entre [inicio] e
 * `inicio + ventana`. El foco empieza en la fila de [canalActual] (o en la primera).
 */
@Composable
internal fun Grilla(
    filas: List<Canal>,
    guia: Map<String, List<Programa>>,
    favoritos: Set<String>,
    inicio: Long,
    ventana: Long,
    ahora: Long,
    elegido: Pair<Canal, Programa?>?,
    canalActual: String,
    onElegirPrograma: (Canal, Programa?) -> Unit,
    onVerCanal: (Canal) -> Unit,
    onVerDetalle: (Canal, Programa?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val fin = inicio + ventana
    val objetivo = (filas.firstOrNull { it.id == canalActual } ?: filas.first()).id
    val primero = remember { FocusRequester() }
    val lista = rememberLazyListState(filas.indexOfFirst { it.id == objetivo }.coerceAtLeast(0))
    LaunchedEffect(objetivo) { solicitarFocoDemorado(primero) }
    Column(modifier.padding(horizontal = 10.dp)) {
        Row(Modifier.fillMaxWidth().height(30.dp)) {
            Spacer(Modifier.width(ANCHO_CANAL))
            BoxWithConstraints(Modifier.weight(1f)) { EtiquetasHora(inicio, fin, ventana) }
        }
        LazyColumn(state = lista) {
            items(filas.size, ClaveElemento({ it.id }, filas), TipoElemento(ElementoSinTipo, filas)) { i ->
                FilaCanal(filas, elegido, onVerCanal, onElegirPrograma, guia, ahora, favoritos, objetivo,
                    inicio, fin, ventana, primero, onVerDetalle)(this, i)
            }
        }
    }
}
