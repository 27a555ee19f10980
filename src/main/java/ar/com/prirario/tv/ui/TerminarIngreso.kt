package ar.com.prirario.tv.ui

import ar.com.prirario.tv.MainActivity
import ar.com.prirario.tv.datos.Equipo
import ar.com.prirario.tv.servicio.ConexionTv

/** Devuelve si hubo código de ingreso. */
private fun InstalacionTv.terminarIngreso(
    desinstalarCelular: Boolean, ingresar: Boolean, c: ConexionTv, apagar: Boolean,
): Boolean = try {
    if (desinstalarCelular) {
        runCatching { c.desinstalar(Equipo.PAQUETE_CELULAR) }
            .onFailure { informar("desinstalar", it, c.nombre) }
    }
    // Null when ingresar is false; the app then opens with no extras.
    val vinculo = ingresar.takeIf { it }?.let {
        codigoDeIngreso("${if (c.esFireTv) "Fire TV" else "Android TV"} · ${c.nombre}")
    }
    // Failures are reported rather than thrown, so later steps still run; close runs in any case.
    runCatching {
        c.abrir("${Equipo.PAQUETE_TV}/${MainActivity::class.java.name}", vinculo?.let { mapOf("vinculo" to it) } ?: emptyMap())
    }.onFailure { informar("abrir", it, c.nombre) }
    if (apagar) c.apagarDepuracion()
    vinculo != null
} finally {
    c.close()
}
