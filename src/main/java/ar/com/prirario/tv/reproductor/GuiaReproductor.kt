package ar.com.prirario.tv.reproductor

import androidx.compose.runtime.Composable
import ar.com.prirario.tv.ui.PantallaGuia

/**
 * Guía en pantalla completa durante la reproducción — la misma [PantallaGuia] de la app.
 */
@Composable
fun GuiaReproductor(activity: ReproductorActivity, actual: String) {
    // Arguments are passed by position, so their order must match PantallaGuia's parameters.
    PantallaGuia(
        activity.biblioteca,
        activity::elegirDesdeGuia,
        activity::salirAlInicio,
        activity::ubicarMini,
        actual,
        activity.controlGuia,
    )
}
