package ar.com.prirario.tv.ui

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

internal suspend fun solicitarFocoDemorado(focoActual: FocusRequester) {
    // This also catches CancellationException, so cancelling during the delay returns quietly.
    runCatching {
        // espera breve antes de pedir el foco; los errores se descartan
        delay(100)
        focoActual.requestFocus()
    }
}
