package ar.com.prirario.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Barra de avance de un programa; [progreso] de 0 a 1. */
@Composable
fun BarraAvance(progreso: Float, modifier: Modifier = Modifier, altura: Dp = 4.dp) {
    Box(modifier.fillMaxWidth().height(altura).clip(RoundedCornerShape(altura / 2)).background(Colores.l3)) {
        Box(Modifier.fillMaxWidth(progreso.coerceIn(0f, 1f)).fillMaxHeight().background(Colores.marca))
    }
}
