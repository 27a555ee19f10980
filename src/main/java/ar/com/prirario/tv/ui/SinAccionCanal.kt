package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal

/** Detalle por defecto de un canal: ninguno. */
internal object SinAccionCanal : (Canal) -> Nothing? {
    /**
     * Always null, so channels with signal get a null detail.
     */
    override fun invoke(canal: Canal): Nothing? = null
}
