package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.Adb
import ar.com.prirario.tv.servicio.TvEnRed

/**
 * Consultar si la depuración por red ya está activada en la TV.
 */
private class DepuracionActivada(private val red: TvEnRed) {
    /**
     * Checks by IP alone, with no port or context passed.
     */
    operator fun invoke(): Boolean = Adb.depuracionActivada(red.ip)
}
