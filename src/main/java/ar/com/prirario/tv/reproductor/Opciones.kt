package ar.com.prirario.tv.reproductor

import android.content.Context
import androidx.core.content.edit

/** Preferencias de visualización del reproductor (se recuerdan entre sesiones). */
object Opciones {
    /** (modo, etiqueta, descripción) */
    val FORMATOS = listOf(
        Triple(0, "Ajustar", "se ve toda la imagen"),                                  // RESIZE_MODE_FIT
        Triple(4, "Llenar", "ocupa toda la pantalla y recorta los bordes"),            // RESIZE_MODE_ZOOM
        Triple(3, "Estirar", "ocupa toda la pantalla deformando la imagen"),           // RESIZE_MODE_FILL
    )

    /** Códigos de `ActivityInfo`, sin importar la clase. */
    val ORIENTACIONES = listOf(
        13 to "Automática (según el autogiro del celular)",   // fullUser
        6 to "Horizontal",                                   // sensorLandscape
        7 to "Vertical",                                     // sensorPortrait
    )

    private fun prefs(c: Context) = c.getSharedPreferences("reproductor", Context.MODE_PRIVATE)

    /**
     * A stored value not in FORMATOS falls back to 0 (Ajustar).
     */
    fun formato(c: Context): Int = prefs(c).getInt("formato", 0).let { v -> if (FORMATOS.any { it.first == v }) v else 0 }
    /**
     * Any value is stored unchecked. formato filters it on read.
     */
    fun guardarFormato(c: Context, f: Int) = prefs(c).edit { putInt("formato", f) }

    /**
     * 13 is both the default and the fallback for unknown codes.
     */
    fun orientacion(c: Context): Int = prefs(c).getInt("orientacion", 13)
        .let { o -> if (ORIENTACIONES.any { it.first == o }) o else 13 }
    fun guardarOrientacion(c: Context, o: Int) = prefs(c).edit { putInt("orientacion", o) }
}
