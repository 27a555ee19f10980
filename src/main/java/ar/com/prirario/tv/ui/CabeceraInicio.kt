/*
 * Draws the home screen's action row: a loading label while a refresh runs, then buttons for the
 * TV guide, refresh, update check, settings and exit, with callbacks supplied by the caller.
 */
package ar.com.prirario.tv.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.sp
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.servicio.Actualizador

@Composable
internal fun RowScope.FilaAcciones(
    alGuia: () -> Unit,
    focoGuia: FocusRequester,
    ultimo: Canal?,
    alActualizar: () -> Unit,
    contexto: Context,
    alSalir: () -> Unit,
    cargando: State<Boolean>,
    verAjustes: MutableState<Boolean>,
) {
    // Reading cargando.value here makes the row recompose when loading starts or ends.
    if (cargando.value) Text("Actualizando…", color = Colores.tintaTenue, fontSize = 13.sp)
    // The guide button is styled as primary only when no last channel is known.
    Boton("Guía de TV", alGuia, Modifier.focusRequester(focoGuia), if (ultimo == null) TipoBoton.PRINCIPAL else TipoBoton.NORMAL)
    Boton("Actualizar", alActualizar)
    // Solo se puede buscar actualizaciones desde una Activity
    Boton("Comprobar actualización", remember(contexto) { { (contexto as? Activity)?.let { a -> Actualizador.revisar(a, true) } } })
    // Settings only sets the shared flag to true; this lambda is remembered without a key.
    Boton("Ajustes", remember { { verAjustes.value = true } })
    Boton("Salir", alSalir)
}
