package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.ControlRemotoTv
import ar.com.prirario.tv.servicio.TvEnRed
import ar.com.prirario.tv.servicio.VinculoTv

/**
 * Iniciar el vínculo con la TV elegida y devolver el VinculoTv.
 */
private class IniciarVinculoCodigo(private val instalacion: InstalacionTv, private val red: TvEnRed) {
    /**
     * Only the IP of red is used. The caller owns the returned VinculoTv.
     */
    operator fun invoke(): VinculoTv = ControlRemotoTv.iniciarVinculo(instalacion.ctx, red.ip)
}
