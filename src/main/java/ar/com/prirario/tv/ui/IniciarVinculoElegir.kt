package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.ControlRemotoTv
import ar.com.prirario.tv.servicio.TvEnRed
import ar.com.prirario.tv.servicio.VinculoTv

/**
 * Iniciar el vínculo con la TV elegida y devolver el VinculoTv.
 */
private class IniciarVinculoElegir(private val instalacion: InstalacionTv, private val red: TvEnRed) {
    /**
     * Same call as IniciarVinculoCodigo, and only the IP of red is used.
     */
    operator fun invoke(): VinculoTv = ControlRemotoTv.iniciarVinculo(instalacion.ctx, red.ip)
}
