/*
 * Builds the guide screen's body inside a BoxWithConstraints: a controls bar on top, then a
 * message, a channel list or a time grid, and a credit line at the bottom. Width decides the
 * layout, so wide screens get time navigation and a grid while narrow ones get only the home,
 * group and search controls over a list. The class keeps no state of its own. It reads and writes
 * state holders passed in by its caller, such as the grid's start time, the chosen channel and
 * programme, and whether the detail dialog is open, so changes made here recompose the screen that
 * owns them.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.navegacion.ControlGuia

import kotlinx.coroutines.CoroutineScope

// El contenido de PantallaGuia (las barras y las listas).
internal class PantallaGuiaContenido(
    private val control: ControlGuia,
    private val todos: List<Canal>,
    private val filas: List<Canal>,
    private val canalActual: String,
    private val alVer: (Canal, List<Canal>) -> Unit,
    private val guiaEstado: State<Map<String, List<Programa>>>,
    private val favoritosEstado: State<Set<String>>,
    private val mini: ((Rect) -> Unit)?,
    private val busquedaEstado: MutableState<String>,
    private val alVolver: () -> Unit,
    private val focoControles: FocusRequester,
    private val nombreGrupo: String,
    private val inicioEstado: MutableLongState,
    private val eligiendoGrupoEstado: MutableState<Boolean>,
    private val elegidoEstado: MutableState<Pair<Canal, Programa?>?>,
    private val verInfoEstado: MutableState<Boolean>,
    private val grupoEstado: MutableState<String>,
    private val ahoraEstado: MutableLongState,
    private val alcance: CoroutineScope,
    private val biblioteca: Biblioteca
) {
    /**
     * Takes the enclosing BoxWithConstraints scope, so both the layout choice and the grid's time
     * window follow the available width on every recomposition.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // 720dp splits the two layouts; at 719dp the narrow column with a list is used.
        val ancho = boxScope.maxWidth >= 720.dp
        // The grid shows 3 h from 1100dp up; below that it shows 2.5 h.
        val ventana = if (boxScope.maxWidth >= 1100.dp) 3L * 3600_000L else 5L * 1800_000L

        Column(Modifier.fillMaxSize()) {
            // Barra de controles.
            if (ancho) {
                // The focus listener records in control whether focus is anywhere inside this row,
                // since hasFocus is true when any child button or the search field is focused.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 10.dp)
                        .onFocusChanged { control.enControles = it.hasFocus },
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The home button carries focoControles, so the caller can move focus into the
                    // bar by requesting it.
                    Boton("Inicio", onClick = alVolver, Modifier.focusRequester(focoControles))
                    // Only raises the flag; the group picker itself is shown by whatever observes
                    // eligiendoGrupoEstado.
                    Boton("$nombreGrupo ▾", onClick = { eligiendoGrupoEstado.value = true })
                    // Moves the grid start back one hour (3,600,000 ms) with no lower bound;
                    // Después below moves it forward by the same step.
                    Boton(
                        "◀ Antes",
                        onClick = { inicioEstado.longValue = inicioEstado.longValue - 3600_000L }
                    )
                    // Integer division floors the current epoch time to a multiple of 1,800,000
                    // ms, so 3,700,000 becomes 3,600,000 and the grid starts on a half-hour
                    // boundary.
                    Boton(
                        "Ahora",
                        onClick = { inicioEstado.longValue = (System.currentTimeMillis() / 1800_000L) * 1800_000L }
                    )
                    Boton(
                        "Después ▶",
                        onClick = { inicioEstado.longValue = inicioEstado.longValue + 3600_000L }
                    )
                    // Info is offered only while mini is null, and pressing it with nothing chosen
                    // in elegidoEstado does nothing.
                    if (mini == null) {
                        Boton(
                            "Info",
                            onClick = {
                                if (elegidoEstado.value != null) verInfoEstado.value = true
                            }
                        )
                    }
                    // The search field fills the row's leftover width and edits busquedaEstado
                    // directly.
                    PantallaGuiaBuscador(busquedaEstado)(Modifier.weight(1f))
                    Text("${filas.size} canales", color = Colores.tintaTenue, fontSize = 13.sp)
                }
            } else {
                // The narrow bar stacks the buttons over the search field and drops time
                // navigation, Info and the count, but reports focus to control the same way as the
                // wide row.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 10.dp)
                        .onFocusChanged { control.enControles = it.hasFocus },
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Boton("Inicio", onClick = alVolver, Modifier.focusRequester(focoControles))
                        // Weight with fill set to false lets a long group name shrink instead of
                        // widening the row, without stretching a short one.
                        Boton(
                            "$nombreGrupo ▾",
                            onClick = { eligiendoGrupoEstado.value = true },
                            Modifier.weight(1f, false)
                        )
                    }
                    PantallaGuiaBuscador(busquedaEstado)(Modifier.fillMaxWidth())
                }
            }

            // Lista o grilla.
            if (todos.isEmpty()) {
                Text(
                    "No tenés canales asignados. Consultá con quien administra el servicio.",
                    Modifier.padding(16.dp), color = Colores.tinta
                )
            } else if (filas.isEmpty()) {
                Text(
                    if (grupoEstado.value == FAVORITOS) "Todavía no hay favoritos."
                    else "Ningún canal coincide.",
                    Modifier.padding(16.dp), color = Colores.tintaTenue
                )
            } else if (!ancho) {
                // The list takes the leftover height, and each item is keyed by channel id so rows
                // keep their identity when filtering changes the order.
                LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(start = 10.dp, end = 10.dp, bottom = 8.dp)) {
                    items(filas.size, key = { filas[it].id }) { i -> PantallaGuiaItemFila(filas, alVer, filas, guiaEstado, favoritosEstado, ahoraEstado)(this, i) }
                }
            } else {
                // Reading the state values here makes the grid recompose when the guide,
                // favourites, start time, clock or selection change. The callbacks write back into
                // the same holders, and playing a channel hands filas over as the list it came
                // from.
                Grilla(
                    filas, guiaEstado.value, favoritosEstado.value,
                    inicioEstado.longValue, ventana, ahoraEstado.longValue,
                    elegidoEstado.value, canalActual,
                    onElegirPrograma = { c, p -> elegidoEstado.value = c to p },
                    onVerCanal = { c -> alVer(c, filas) },
                    onVerDetalle = { c, p -> elegidoEstado.value = c to p; verInfoEstado.value = true },
                    Modifier.weight(1f)
                )
                // The dialog needs both the flag and a chosen pair. It exists only in the wide
                // branch, so in the narrow layout the flag shows nothing here.
                if (verInfoEstado.value && elegidoEstado.value != null) {
                    // Dismissing only clears the flag and leaves the chosen pair, so the grid
                    // keeps its selection.
                    AlertDialog(
                        onDismissRequest = { verInfoEstado.value = false },
                        confirmButton = { BotonCerrarInfo(verInfoEstado)() },
                        text = {
                            DetalleGuia(alVer, filas, alcance, biblioteca, elegidoEstado, favoritosEstado, ahoraEstado, verInfoEstado)()
                        },
                        shape = RoundedCornerShape(20.dp),
                        containerColor = Colores.l1
                    )
                }
            }

            // El crédito solo se muestra cuando no hay mini.
            if (mini == null) Credito(Modifier.padding(horizontal = 12.dp))
        }
    }
}
