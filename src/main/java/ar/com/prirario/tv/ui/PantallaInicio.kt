/*
 * Home screen. It collects sources, channels, guide, favorites, the parental lock, loading and
 * error from Biblioteca, then lays out a header with actions, a preview of one channel with its
 * current and next program, and a LazyColumn of channel rows followed by reminders. The previewed
 * channel is the last focused card, otherwise the last watched channel, otherwise the first
 * channel. When the channels, favorites or guide change, they are published to the TV home row on
 * a dispatcher that runs one publication at a time.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.Marca
import ar.com.prirario.tv.datos.Recordatorios
import ar.com.prirario.tv.navegacion.rememberFocoInicial
import ar.com.prirario.tv.servicio.InicioTv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Las publicaciones en la pantalla de inicio de la TV van de a una: cada una borra la anterior. */
private val publicacion = Dispatchers.IO.limitedParallelism(1)

/**
 * El inicio: acciones, la vista previa del canal enfocado, las filas de canales (favoritos
 * primero, luego cada fuente) y los recordatorios.
 */
@Composable
fun PantallaInicio(
    biblioteca: Biblioteca,
    alElegirCanal: (Canal, List<Canal>) -> Unit,
    alAbrirGuia: () -> Unit,
    alActualizar: () -> Unit,
    alSalir: () -> Unit,
) {
    val contexto = LocalContext.current
    val fuentes by biblioteca.fuentes.collectAsState()
    val canales by biblioteca.canales.collectAsState()
    val guia by biblioteca.guia.collectAsState()
    val favoritos by biblioteca.favoritos.collectAsState()
    // Read so that a change of the parental lock recomposes the preview.
    val parental by biblioteca.parental.collectAsState()
    val cargando = biblioteca.cargando.collectAsState()
    val error by biblioteca.error.collectAsState()
    val verAjustes = remember { mutableStateOf(false) }
    val ahora by rememberAhora()
    val todos = remember(fuentes, canales) { biblioteca.todos() }
    val ultimo = remember(todos) { todos.firstOrNull { it.id == biblioteca.ultimoCanal } }
    var enfocado by remember { mutableStateOf<Canal?>(null) }
    // This is null only when there are no channels at all.
    val vista = enfocado ?: ultimo ?: todos.firstOrNull()
    val alVer = abrirConPin(biblioteca, alElegirCanal)
    val focoGuia = rememberFocoInicial()

    // La fila de la pantalla de inicio de la TV, fuera del hilo principal y de a una publicación.
    LaunchedEffect(todos, favoritos, guia) {
        // A change of any key cancels the running effect and starts a new one. The
        // single-parallelism dispatcher keeps two publish calls from overlapping.
        withContext(publicacion) { InicioTv.publicar(contexto, todos, favoritos, guia) }
    }

    Column(
        Modifier.fillMaxSize().background(Colores.l0).padding(horizontal = 32.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(Marca.actual.nombre, color = Colores.tinta, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // cargando is passed as the State object rather than as its value.
            FilaAcciones(alAbrirGuia, focoGuia, ultimo, alActualizar, contexto, alSalir, cargando, verAjustes)
        }
        error?.let { Text(it, color = Colores.atencion, fontSize = 14.sp) }
        Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            // The preview is drawn as locked only when parental.first is true and pidePin reports
            // this channel.
            VistaPrevia(vista, vista != null && parental.first && biblioteca.pidePin(vista), Modifier.width(360.dp).aspectRatio(16f / 9f))
            if (vista != null) Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Splits the channel's guide entries at ahora into the current and the next
                // program. Either one can be null, for example for a channel with no guide data.
                val (actual, siguiente) = Guia.ahoraYDespues(guia[vista.id], ahora)
                Text("${vista.numero} · ${vista.nombre}", color = Colores.tintaTenue, fontSize = 15.sp)
                // With no current program, the group name is used as the title.
                Text(actual?.titulo ?: vista.grupo, color = Colores.tinta, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                actual?.let { Text(it.horario(), color = Colores.tintaTenue, fontSize = 14.sp) }
                siguiente?.let { Text("Después · ${hora(it.inicio)}  ${it.titulo}", color = Colores.tintaTenue, fontSize = 14.sp) }
            }
        }
        if (todos.isEmpty()) {
            Text("No tenés canales asignados. Consultá con quien administra el servicio.", color = Colores.tinta)
        }
        LazyColumn(
            Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            contentPadding = PaddingValues(bottom = 20.dp),
        ) {
            // Labels only the last watched channel's card; every other card gets no label.
            val etiqueta = { c: Canal -> if (c.id == ultimo?.id) "Último visto" else null }
            val favs = todos.filter { it.id in favoritos }
            // Stable item keys let the LazyColumn keep each row's state as rows come and go. The
            // favorites row exists only when some channel is a favorite.
            if (favs.isNotEmpty()) item("favoritos") {
                // The list passed with a choice is the row it came from, so playing from favorites
                // uses only the favorites as the channel list.
                FilaCanales("Favoritos", favs, guia, ahora, { alVer(it, favs) }, { enfocado = it }, etiqueta)
            }
            for (fuente in fuentes) {
                // A source with no entry in the channel map gives an empty row.
                val fila = canales[fuente.id].orEmpty()
                item(fuente.id) {
                    FilaCanales(fuente.nombre.ifEmpty { "Canales" }, fila, guia, ahora, { alVer(it, fila) }, { enfocado = it }, etiqueta)
                }
            }
            item("recordatorios") {
                // Lists Recordatorios.lista against ahora; the callback removes the reminder.
                ListaRecordatorios(Recordatorios.lista, ahora) { Recordatorios.quitar(it) }
            }
        }
    }
    // The settings dialog's close callback clears verAjustes.
    if (verAjustes.value) Ajustes(biblioteca) { verAjustes.value = false }
}
