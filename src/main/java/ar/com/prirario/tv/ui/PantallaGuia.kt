/*
 * Draws the TV guide. It reads sources, channels, guide data and favorites from Biblioteca,
 * narrows the channels by the chosen group and the search text, and hands the result, together
 * with every piece of screen state, to PantallaGuiaContenido. The content that
 * PantallaGuiaContenido returns is drawn inside a BoxWithConstraints. When mini is set, a top row
 * shows the selected program's detail beside a 16:9 box, and that box's window bounds go to mini.
 * Channel choices pass through abrirConPin. A group picker dialog writes the chosen key into
 * grupo.
 */
package ar.com.prirario.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.navegacion.ControlGuia
import kotlinx.coroutines.launch

/** Los grupos de los canales, sin repetir, en el orden en que aparecen. */
internal fun grupos(canales: List<Canal>) = canales.map { it.grupo }.filter { it.isNotEmpty() }.distinct()

/** Clave del grupo de favoritos en el selector de grupos. */
internal const val FAVORITOS = "\u0001favoritos"

/**
 * La guía de TV. Con [mini] (la guía sobre el video) deja lugar para el video arriba y le pasa
 * sus límites; [canalActual] es el canal en pantalla, donde empieza el foco.
 */
@Composable
fun PantallaGuia(
    biblioteca: Biblioteca,
    alElegirCanal: (Canal, List<Canal>) -> Unit,
    alVolver: () -> Unit,
    mini: ((Rect) -> Unit)? = null,
    canalActual: String = "",
    control: ControlGuia = remember { ControlGuia() },
) {
    val fuentes by biblioteca.fuentes.collectAsState()
    val canales by biblioteca.canales.collectAsState()
    val guiaEstado = biblioteca.guia.collectAsState()
    val favoritosEstado = biblioteca.favoritos.collectAsState()
    // Rebuilt only when the sources or the channel map change, so the filters below work on a
    // cached list.
    val todos = remember(fuentes, canales) { biblioteca.todos() }
    val busqueda = remember { mutableStateOf("") }
    // Start of the grid: the current time rounded down to a multiple of 1,800,000 ms since the
    // epoch, so 3,700,000 becomes 3,600,000.
    val inicio = remember { mutableLongStateOf(System.currentTimeMillis() / 1800_000L * 1800_000L) }
    val grupo = remember { mutableStateOf("") }
    val eligiendoGrupo = remember { mutableStateOf(false) }
    val elegido = remember { mutableStateOf<Pair<Canal, Programa?>?>(null) }
    val verInfo = remember { mutableStateOf(false) }
    val ahora = rememberAhora()
    val alcance = rememberCoroutineScope()
    val focoControles = remember { FocusRequester() }
    // Reassigned on every composition so the control holds the current requester. runCatching
    // absorbs the IllegalStateException that requestFocus throws while the requester is not
    // attached to a node.
    control.irAControles = { runCatching { focoControles.requestFocus() } }
    val alVer = abrirConPin(biblioteca, alElegirCanal)
    // Sobre el video, ATRÁS lo maneja el reproductor.
    BackHandler(enabled = mini == null) { if (!control.atras()) alVolver() }

    val favoritos = favoritosEstado.value
    val q = busqueda.value.trim()
    // The group filter runs first. An empty key keeps every channel, FAVORITOS keeps ids in the
    // favorite set, and any other key needs an exact group match. The trimmed query then matches
    // names case-insensitively or numbers by prefix, so "1" keeps channels 1, 12 and 13 but not
    // 21.
    val filas = todos.filter {
        when (grupo.value) {
            "" -> true
            FAVORITOS -> it.id in favoritos
            else -> it.grupo == grupo.value
        }
    }.filter { q.isEmpty() || it.nombre.contains(q, ignoreCase = true) || it.numero.toString().startsWith(q) }
    val nombreGrupo = when (grupo.value) {
        "" -> "Todos los canales"
        FAVORITOS -> "Favoritos"
        else -> grupo.value
    }
    // Invoked below with the BoxWithConstraints scope, which gives it the space left under the
    // optional top row.
    val contenido = PantallaGuiaContenido(
        control, todos, filas, canalActual, alVer, guiaEstado, favoritosEstado, mini, busqueda, alVolver,
        focoControles, nombreGrupo, inicio, eligiendoGrupo, elegido, verInfo, grupo, ahora, alcance, biblioteca,
    )

    Column(Modifier.fillMaxSize().background(Colores.l0).padding(top = 16.dp)) {
        if (mini != null) {
            // Arriba: el programa elegido y el lugar del video.
            Row(Modifier.fillMaxWidth().height(210.dp).padding(horizontal = 20.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                Box(Modifier.weight(1f)) {
                    // Playing from the detail passes filas as the channel list, so the player gets
                    // only the rows filtered in. Favorite toggles run in the composition's
                    // coroutine scope.
                    Detalle(elegido.value, favoritos, ahora.longValue, { alVer(it, filas) },
                        { canal -> alcance.launch { alternarFavoritoCanal(biblioteca, canal) } }, compacto = true)
                }
                // Reports the box's bounds in window coordinates after each layout, so the caller
                // can place the video over it.
                Box(Modifier.fillMaxHeight().aspectRatio(16f / 9f).onGloballyPositioned { mini(it.boundsInWindow()) })
            }
        }
        BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) { contenido(this) }
    }

    if (eligiendoGrupo.value) {
        val grupos = grupos(todos)
        val opciones = listOf(("Todos los canales" to todos.size) to "", ("Favoritos" to todos.count { it.id in favoritos }) to FAVORITOS) +
            grupos.map { g -> (g to todos.count { it.grupo == g }) to g }
        AlertDialog(
            onDismissRequest = { eligiendoGrupo.value = false },
            title = { Text("Grupos") },
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // datos is the name and count pair; clave is written to grupo, and choosing
                    // also closes the dialog.
                    items(opciones) { (datos, clave) ->
                        Tocable({ grupo.value = clave; eligiendoGrupo.value = false }, Modifier.fillMaxWidth(), forma = formaChica) {
                            // The cell is drawn as selected when its key equals the group in use.
                            with(PantallaGuiaCelda(datos, clave, grupo)) { invoke(grupo.value == clave) }
                        }
                    }
                }
            },
            confirmButton = { Boton("Cerrar", { eligiendoGrupo.value = false }) },
            shape = RoundedCornerShape(20.dp),
            containerColor = Colores.l1,
        )
    }
}
