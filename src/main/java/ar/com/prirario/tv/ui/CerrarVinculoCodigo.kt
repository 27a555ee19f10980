package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.VinculoTv

/**
 * Cerrar el vínculo sin propagar errores.
 */
private class CerrarVinculoCodigo(private val vinculo: VinculoTv) {
    /**
     * Any exception from close is caught into the Result, so closing never throws.
     */
    operator fun invoke(): Result<Unit> = runCatching { vinculo.close() }
}
