package ar.com.prirario.tv.ui

import androidx.compose.runtime.DisposableEffectResult

/** Cierra la instalación cuando la pantalla sale de la composición. */
private class CierreInstalacion(private val instalacion: InstalacionTv) : DisposableEffectResult {
    override fun dispose() {
        // Compose also disposes when the effect's keys change, not only on exit.
        instalacion.cerrar()
    }
}
