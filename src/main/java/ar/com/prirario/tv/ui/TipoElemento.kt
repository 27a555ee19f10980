package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal

/** Tipo de contenido de cada ítem: aplica [contentType] al canal en esa posición. */
class TipoElemento(
    private val contentType: (Canal) -> Any?,
    private val items: List<Canal>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key: outside items the lookup throws.
     */
    override fun invoke(indice: Int): Any? = contentType(items[indice])
}
