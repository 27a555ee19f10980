/*
 * Gives the installed TV-package version, or null if the lookup throws.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Equipo
import ar.com.prirario.tv.servicio.ConexionTv

private fun versionInstalada(tv: ConexionTv): Int? = runCatching {
    tv.version(Equipo.PAQUETE_TV)
}.getOrNull()
