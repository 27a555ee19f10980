package ar.com.prirario.tv.navegacion

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import kotlinx.coroutines.delay

/**
 * Da el foco inicial a un elemento: crea un `FocusRequester` y lo usa tras una demora corta,
 * de nuevo cada vez que cambien `si` o las `claves`.
 *
 *   - `si = false`: no pide el foco.
 *   - `demora`: milisegundos de espera antes de pedir el foco.
 *   - `antes`: se ejecuta antes de la demora.
 */
@Composable
fun rememberFocoInicial(
    vararg claves: Any?,
    si: Boolean = true,
    demora: Long = 150,
    antes: suspend () -> Unit = {},
): FocusRequester {
    // remember keeps one requester across recompositions, so the modifier and the effect refer to
    // the same one.
    val solicitud = remember { FocusRequester() }
    // Changing si or any key cancels a pending delay and starts the effect again from antes().
    LaunchedEffect(si, *claves) {
        if (!si) return@LaunchedEffect
        // Los errores al pedir el foco se ignoran.
        runCatching {
            antes()
            delay(demora)
            solicitud.requestFocus()
        }
    }
    return solicitud
}

@Composable
fun Modifier.focoInicial(vararg claves: Any?, si: Boolean = true, demora: Long = 150): Modifier =
    focusRequester(rememberFocoInicial(*claves, si = si, demora = demora))
