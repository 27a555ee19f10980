/*
 * Sends the survey's metodo, score and nombre to Portal, and ignores any failure.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Portal

private fun responderEncuesta(encuesta: PasoTv.Encuesta, puntaje: Int) {
    runCatching {
        Portal.encuestaInstalacion(encuesta.metodo, puntaje, encuesta.nombre)
    }
}
