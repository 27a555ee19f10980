package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.ControlRemotoTv
import ar.com.prirario.tv.servicio.ControlTv
import ar.com.prirario.tv.servicio.TvEnRed

/**
 * Conectar el control remoto de la TV; sin puerto conocido usa el 6466.
 */
private class ConectarControlRemoto(private val instalacion: InstalacionTv, private val red: TvEnRed) {
    /**
     * A null puertoControl falls back to 6466. A known port always wins, even if different.
     */
    operator fun invoke(): ControlTv = ControlRemotoTv.conectarControl(instalacion.ctx, red.ip, red.puertoControl ?: ControlRemotoTv.PUERTO_CONTROL)
}
