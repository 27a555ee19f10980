package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.VinculoTv

/**
 * Terminar el vínculo con el código leído en la TV.
 */
private class TerminarVinculoCodigo(private val vinculo: VinculoTv, private val codigo: String) {
    /**
     * Any exception thrown by terminar reaches the caller uncaught.
     */
    operator fun invoke() {
        vinculo.terminar(codigo)
    }
}
