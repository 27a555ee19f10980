package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Equipo
import ar.com.prirario.tv.servicio.ConexionTv

/** Indica si el TV tiene instalada la app de celular; ante un error, false. */
private fun tieneAppDeCelular(tv: ConexionTv): Boolean = runCatching {
    // Checks the phone app's package, not this TV app's own package.
    tv.version(Equipo.PAQUETE_CELULAR) != null
}.getOrDefault(false)
