/*
 * Draws one group row inside a box: the name comes from the pair's first value and the count from
 * its second. The name's tint comes from comparing the shared selected group with this row's key.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Fila de un grupo: nombre resaltado si es el grupo actual y cantidad de canales a la derecha.
internal class PantallaGuiaCelda(
    private val datos: Pair<String, Int>,
    private val clave: String,
    private val grupo: MutableState<String>,
) {
    @Composable
    operator fun BoxScope.invoke(activo: Boolean) {
        // Only the row whose clave equals grupo.value gets the full tint. Every other row gets the
        // faint tint, even one with the same visible name but a different key.
        val tint = if (grupo.value == clave) Colores.tinta else Colores.tintaTenue
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) gives the name whatever width the count leaves, so a long name is cut
            // with an ellipsis instead of pushing the count out.
            Text(
                text = datos.first,
                color = tint,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The count is printed as a plain number, e.g. ("Noticias", 12) shows 12 at the right
            // edge.
            Text(
                text = datos.second.toString(),
                fontSize = 13.sp,
                color = Colores.tintaApagada,
            )
        }
    }
}
