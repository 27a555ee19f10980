package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.TvEnRed

/** Los TV con puerto conocido van primero. */
private val ComparadorPuertoNulo = Comparator<TvEnRed> { a, b ->
    compareValues(a.puerto == null, b.puerto == null)
}
