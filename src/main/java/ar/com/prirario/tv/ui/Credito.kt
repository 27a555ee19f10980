package ar.com.prirario.tv.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import ar.com.prirario.tv.datos.Marca

/** Quién da el servicio, al pie de la guía. */
@Composable
fun Credito(modifier: Modifier = Modifier) {
    Text(Marca.actual.nombre, modifier, color = Colores.tintaApagada, fontSize = 12.sp)
}
