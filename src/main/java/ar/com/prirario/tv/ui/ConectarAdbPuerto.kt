package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.Adb
import ar.com.prirario.tv.servicio.ConexionTv
import ar.com.prirario.tv.servicio.TvEnRed

/**
 * Conectar por ADB a la TV en el puerto dado.
 */
private class ConectarAdbPuerto(private val instalacion: InstalacionTv, private val red: TvEnRed, private val puerto: Int) {
    /**
     * Uses the given port, not one stored in red. Connection errors reach the caller.
     */
    operator fun invoke(): ConexionTv = Adb.conectar(instalacion.ctx, red.ip, puerto)
}
