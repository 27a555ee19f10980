/*
 * Reports Adb.depuracionActivada for the TV's IP address, using only the address.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.Adb
import ar.com.prirario.tv.servicio.TvEnRed

private fun depuracionActiva(tv: TvEnRed): Boolean =
    Adb.depuracionActivada(tv.ip)
