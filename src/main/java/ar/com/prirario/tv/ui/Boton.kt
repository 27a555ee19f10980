package ar.com.prirario.tv.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Botón de texto; el principal lleva el color de la marca. */
@Composable
fun Boton(texto: String, onClick: () -> Unit, modifier: Modifier = Modifier, tipo: TipoBoton = TipoBoton.NORMAL) {
    Tocable(onClick, modifier, fondo = if (tipo == TipoBoton.PRINCIPAL) Colores.marca else Colores.l2, forma = formaChica) {
        Text(
            texto,
            Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            color = Colores.tinta,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
