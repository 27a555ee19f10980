/*
 * Renders one row of the channel guide: a fixed-width channel cell followed by a programme lane
 * that fills the rest of the row. FilaCanal holds the shared state and callbacks for the list and
 * is invoked once per lazy-list index. It looks up the channel in items and that channel's
 * programmes in guia by channel id. Clicking the cell calls alVer, focusing it calls alEnfocar
 * through EnfocarPrimerPrograma, and the lane hands the same window, selection and callbacks to
 * DetalleFila. CeldaCanal draws what goes inside the cell.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

/** Una fila de la lista de canales: el canal a la izquierda y su carril de programas a la derecha. */
internal class FilaCanal(
    private val items: List<Canal>,
    private val elegido: Pair<Canal, Programa?>?,
    private val alVer: (Canal) -> Unit,
    private val alEnfocar: (Canal, Programa?) -> Unit,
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
     * index must be a valid position in items, otherwise items[index] throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val canal = items[index]
        Row(Modifier.fillMaxWidth().height(58.dp), verticalAlignment = Alignment.Top) {
            // The row counts as selected when elegido's channel has the same id as this one. A
            // null elegido, or one with a null channel, selects no row.
            val seleccionado = elegido?.first?.id == canal.id
            // Focusing the channel cell reports this channel with its programme on now.
            Tocable(
                alClick = { alVer(canal) },
                modifier = Modifier
                    .width(ANCHO_CANAL)
                    .fillMaxHeight()
                    .padding(top = 3.dp, bottom = 3.dp, end = 4.dp),
                fondo = if (seleccionado) Colores.l2 else Colores.l1,
                alFoco = EnfocarPrimerPrograma(alEnfocar, canal, guia, ahora),
            ) {
                // seleccionado is passed on so that only the chosen channel's row shows the accent
                // bar, and the cell background switches to Colores.l2.
                CeldaCanal(canal, favoritos, seleccionado)
            }
            // El carril de programas ocupa el ancho restante de la fila.
            BoxWithConstraints(Modifier.weight(1f).fillMaxHeight()) {
                // A channel missing from guia gets an empty list rather than null, so DetalleFila
                // always receives a list, even for channels with no guide data.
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

/**
 * Celda de un canal en la grilla: marca de elegido, número, logo, nombre
 * y estrella si es favorito.
 */
@Composable
private fun CeldaCanal(canal: Canal, favoritos: Set<String>, esElegido: Boolean) {
    // The cell's parts are laid out left to right and centred vertically inside the horizontal
    // padding.
    Row(
        Modifier.fillMaxSize().padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The selection bar is painted with Colores.marca when esElegido and is transparent
        // otherwise. It keeps its 3 dp either way, so the number, logo and name never shift when
        // selection changes.
        Box(
            Modifier.width(3.dp)
                .height(22.dp)
                .background(if (esElegido) Colores.marca else Color.Transparent, RoundedCornerShape(2.dp)),
        )
        // The channel number is right-aligned in a fixed 34 dp slot, so logos and names line up
        // across rows whether the number has one digit or three.
        Text(
            canal.numero.toString(),
            color = Colores.tintaTenue,
            fontSize = 14.sp,
            textAlign = TextAlign.End,
            modifier = Modifier.width(34.dp).padding(end = 8.dp),
        )
        // The logo has a fixed 46 by 28 dp box, so logos of any size take the same space.
        LogoCanal(canal, Modifier.size(46.dp, 28.dp))
        Spacer(Modifier.width(8.dp))
        // The name takes the leftover width through weight(1f) and is cut to one line with an
        // ellipsis, which leaves room for the star after it.
        Text(canal.nombre, color = Colores.tinta, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        // The star shows only when the channel's id is in favoritos. Membership is checked by id
        // string, not by the Canal object.
        if (canal.id in favoritos) {
            Text("★", color = Colores.tinta, fontSize = 13.sp)
        }
    }
}
