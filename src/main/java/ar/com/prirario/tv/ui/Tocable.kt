/*
 * A focusable, clickable box for the remote control. It tracks its own focus; while focused, it
 * swaps the background to Colores.l3 and draws a 2 dp Colores.foco border. It calls alFoco once
 * each time focus arrives.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Superficie que se enfoca con el control remoto y se elige con OK; con foco lleva un borde. */
@Composable
fun Tocable(
    alClick: () -> Unit,
    modifier: Modifier = Modifier,
    fondo: Color = Colores.l1,
    forma: Shape = ar.com.prirario.tv.ui.forma,
    alFoco: () -> Unit = {},
    contenido: @Composable BoxScope.() -> Unit,
) {
    // Drives both the colors and the focus-arrival check.
    var enfocado by remember { mutableStateOf(false) }
    Box(
        modifier
            .onFocusChanged {
                // Only the moment focus arrives is reported, not every change.
                if (it.isFocused && !enfocado) alFoco()
                // Stored after the check so the check still sees the previous value. Storing it
                // first would keep alFoco from ever firing.
                enfocado = it.isFocused
            }
            .clip(forma)
            .background(if (enfocado) Colores.l3 else fondo)
            .border(2.dp, if (enfocado) Colores.foco else Color.Transparent, forma)
            .clickable(onClick = alClick),
        content = contenido,
    )
}
