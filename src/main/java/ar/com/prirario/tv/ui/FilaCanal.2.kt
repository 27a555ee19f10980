package ar.com.prirario.tv.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

/** Una fila de la lista de canales: el canal a la izquierda y su carril de programas a la derecha. */
internal class FilaCanal(
    private val items: List<Canal>,
    private val elegido: Pair<Canal, Programa>?,
    private val alVer: (Canal) -> Unit,
    private val alEnfocar: (Canal?, Map<String, List<Programa>>) -> Unit,
    private val guia: Map<String, List<Programa>>,
    private val ahora: Long,
    private val favoritos: Set<String>,
    private val objetivo: String,
    private val inicio: Long,
    private val fin: Long,
    private val duracion: Long,
    private val primero: FocusRequester,
    private val alInfo: (Canal, Programa?) -> Unit,
) {
    /**
     * Draws the row for items[index], so index must be within items. The cell is highlighted only
     * when the chosen pair's channel has the same id.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val canal = items[index]
        Row(Modifier.fillMaxWidth().height(58.dp), verticalAlignment = Alignment.Top) {
            // Ids are compared, so another Canal instance with the same id still counts as
            // selected.
            val seleccionado = elegido?.first?.id == canal.id
            // Focusing the channel cell reports this channel together with the whole guide map,
            // not just its own programmes.
            Tocable(
                alClick = { alVer(canal) },
                modifier = Modifier
                    .width(ANCHO_CANAL)
                    .fillMaxHeight()
                    .padding(top = 3.dp, bottom = 3.dp, end = 4.dp),
                fondo = if (seleccionado) Colores.L2 else Colores.L1,
                alarFoco = { alEnfocar(canal, guia) },
            ) {
                // The favourite star is looked up by channel id in favoritos.
                Logo(canal = canal, esFavorito = canal.id in favoritos)
            }
            // El carril de programas ocupa el ancho restante de la fila.
            BoxWithConstraints(Modifier.weight(1f).fillMaxHeight()) {
                // A channel with no guide entry gets an empty programme list instead of null.
                DetalleFila(
                    programas = guia[canal.id].orEmpty(),
                    canal = canal,
                    objetivo = objetivo,
                    verCanal = alVer,
                    alEnfocar = alEnfocar,
                    inicio = inicio,
                    ahora = ahora,
                    fin = fin,
                    duracion = duracion,
                    primero = primero,
                    elegido = elegido,
                    alInfo = alInfo,
                )
            }
        }
    }
}
