package ar.com.prirario.tv.reproductor

import android.app.Activity
import android.view.View
import ar.com.prirario.tv.datos.Canal

/** Transmisión a otro dispositivo: en esta versión no hace nada. */
object Transmision {
    fun conectar(a: Activity, alCambiar: (String) -> Unit) {
    }
    fun desconectar() {}
    /**
     * Always null here, so callers must handle a missing button.
     */
    fun boton(a: Activity): View? = null
    fun enviar(canal: Canal) {}
    val transmitiendo: Boolean get() = false
}
