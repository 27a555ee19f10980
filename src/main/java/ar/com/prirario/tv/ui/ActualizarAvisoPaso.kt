package ar.com.prirario.tv.ui

/**
 * Pisar el aviso del paso actual (asistido o desinstalación del Downloader)
 * cuando cambió, sin salir del paso.
 */
private class ActualizarAvisoPaso(private val instalacion: InstalacionTv, private val aviso: String?) {
    operator fun invoke() {
        // Only Asistida and DesinstalarDownloader carry an aviso, and other steps stay untouched.
        // Paso is reassigned only when the aviso differs.
        val actual = instalacion.paso
        (actual as? PasoTv.Asistida)?.let { paso ->
            if (paso.aviso != aviso) instalacion.paso = paso.copy(aviso = aviso)
        }
        (actual as? PasoTv.DesinstalarDownloader)?.let { d ->
            if (d.aviso != aviso) instalacion.paso = d.copy(aviso = aviso)
        }
    }
}
