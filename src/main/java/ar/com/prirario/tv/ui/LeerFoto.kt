/*
 * Reads the photo at the URI into bytes via FotoElegida.
 */
package ar.com.prirario.tv.ui

import android.content.Context
import android.net.Uri

import ar.com.prirario.tv.datos.FotoElegida

internal suspend fun leerFoto(contexto: Context, uri: Uri): ByteArray {
    return FotoElegida.leer(contexto, uri)
}
