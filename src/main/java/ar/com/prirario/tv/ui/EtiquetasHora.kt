/*
 * Places a time label every half hour along the grid, each one offset in proportion to its
 * position in the inicio–fin window.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Etiquetas de hora sobre la grilla, una cada 30 minutos desde el inicio. */
@Composable
internal fun BoxWithConstraintsScope.EtiquetasHora(inicio: Long, fin: Long, duracion: Long) {
    var t = inicio
    while (t < fin) {
        // The offset is the label's share of duracion scaled to maxWidth. For example, t = inicio
        // + 60 min with duracion = 120 min lands at half the width.
        val x = maxWidth * ((t - inicio).toFloat() / duracion)
        Text(
            hora(t),
            color = Colores.tintaTenue,
            fontSize = 13.sp,
            modifier = Modifier.offset(x = x)
                .padding(start = 4.dp, top = 6.dp),
        )
        // 30 minutes in milliseconds is 1,800,000, so labels fall on inicio plus whole multiples
        // of half an hour.
        t += 30L * 60_000
    }
}
