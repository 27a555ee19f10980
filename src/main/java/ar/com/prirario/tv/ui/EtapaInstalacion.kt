package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.TvEnRed

/**
 * Desde la etapa 4 esperar la apertura; antes, correr la instalación asistida
 * desde la etapa dada.
 */
private class EtapaInstalacion(private val n: Int, private val instalacion: InstalacionTv, private val red: TvEnRed) {
    suspend operator fun invoke() {
        // n of 4 or more only waits for the opening. n = 2 resumes assisted install from stage 2.
        if (n >= 4) instalacion.esperarApertura(red)
        else instalacion.correrAsistida(red, n, false)
    }
}
