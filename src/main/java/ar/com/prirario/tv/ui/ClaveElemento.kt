package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal

/** Clave de cada ítem: aplica [key] al canal en esa posición. */
class ClaveElemento(
    private val key: (Canal) -> Any,
    private val items: List<Canal>,
) : (Int) -> Any {
    /**
     * Index must lie within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(indice: Int): Any = key(items[indice])
}
