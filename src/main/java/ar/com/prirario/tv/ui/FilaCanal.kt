package ar.com.prirario.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ar.com.prirario.tv.datos.Canal

/**
 * Fila de un canal en la grilla: marca de elegido, número, logo, nombre
 * y estrella si es favorito.
 */
@Composable
private fun FilaCanal(canal: Canal, favoritos: Set<String>, esElegido: Boolean) {
    Row(
        Modifier.fillMaxSize().padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The marker keeps its 3dp width when not chosen, painted transparent, so numbers and
        // logos stay aligned across rows.
        Box(
            Modifier.width(3.dp)
                .height(22.dp)
                .background(if (esElegido) Colores.marca else Color.Transparent, RoundedCornerShape(2.dp)),
        )
        // The fixed 34dp width with end alignment lines up channel numbers of different digit
        // counts in one column.
        Text(
            canal.numero.toString(),
            color = Colores.tintaTenue,
            fontSize = 14.sp,
            textAlign = TextAlign.End,
            modifier = Modifier.width(34.dp).padding(end = 8.dp),
        )
        LogoCanal(canal, Modifier.size(46.dp, 28.dp))
        Spacer(Modifier.width(8.dp))
        // Weight 1 gives the name the leftover width and ellipsizes it, so the star is never
        // pushed off the row.
        Text(canal.nombre, color = Colores.tinta, fontWeight = FontWeight.SemiBold,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
        // Favorites are matched by channel id, not by number or name.
        if (canal.id in favoritos) {
            Text("★", color = Colores.tinta, fontSize = 13.sp)
        }
    }
}
