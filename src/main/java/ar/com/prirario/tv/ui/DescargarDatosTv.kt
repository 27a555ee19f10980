package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Portal
import org.json.JSONObject

/**
 * Descargar del portal los datos de la TV para el código; null si falla.
 */
private class DescargarDatosTv(private val codigo: String) {
    /**
     * Any exception from descargaTv becomes null, so callers cannot tell failures apart.
     */
    operator fun invoke(): JSONObject? = runCatching { Portal.descargaTv(codigo) }.getOrNull()
}
