/*
 * Passes the APK file to the connection's instalar and returns its result.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.ConexionTv
import java.io.File

private fun instalarApk(c: ConexionTv, apk: File) =
    c.instalar(apk)
