package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.ConexionTv

/**
 * Null means either not installed or the lookup threw; callers can't tell.
 */
private fun versionInstalada(tv: ConexionTv): Int? = runCatching {
    tv.version("ar.com.layer1.androidtv")
}.getOrNull()
