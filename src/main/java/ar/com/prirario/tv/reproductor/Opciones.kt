package ar.com.prirario.tv.reproductor

import android.content.Context
import android.content.pm.ActivityInfo
import androidx.core.content.edit
import androidx.media3.ui.AspectRatioFrameLayout

/** Preferencias de visualización del reproductor (se recuerdan entre sesiones). */
object Opciones {
    /** (modo, etiqueta, descripción) */
    val FORMATOS = listOf(
        Triple(AspectRatioFrameLayout.RESIZE_MODE_FIT, "Ajustar", "se ve toda la imagen"),
        Triple(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, "Llenar", "ocupa toda la pantalla y recorta los bordes"),
        Triple(AspectRatioFrameLayout.RESIZE_MODE_FILL, "Estirar", "ocupa toda la pantalla deformando la imagen"),
    )

    /** Orientaciones de pantalla de `ActivityInfo`. */
    val ORIENTACIONES = listOf(
        ActivityInfo.SCREEN_ORIENTATION_FULL_USER to "Automática (según el autogiro del celular)",
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE to "Horizontal",
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT to "Vertical",
    )

    private fun prefs(c: Context) = c.getSharedPreferences("reproductor", Context.MODE_PRIVATE)

    /**
     * A stored value not in FORMATOS falls back to RESIZE_MODE_FIT (Ajustar).
     */
    fun formato(c: Context): Int = prefs(c).getInt("formato", AspectRatioFrameLayout.RESIZE_MODE_FIT)
        .let { v -> if (FORMATOS.any { it.first == v }) v else AspectRatioFrameLayout.RESIZE_MODE_FIT }
    /**
     * Any value is stored unchecked. formato filters it on read.
     */
    fun guardarFormato(c: Context, f: Int) = prefs(c).edit { putInt("formato", f) }

    /**
     * SCREEN_ORIENTATION_FULL_USER is both the default and the fallback for unknown codes.
     */
    fun orientacion(c: Context): Int = prefs(c).getInt("orientacion", ActivityInfo.SCREEN_ORIENTATION_FULL_USER)
        .let { o -> if (ORIENTACIONES.any { it.first == o }) o else ActivityInfo.SCREEN_ORIENTATION_FULL_USER }
    fun guardarOrientacion(c: Context, o: Int) = prefs(c).edit { putInt("orientacion", o) }
}
