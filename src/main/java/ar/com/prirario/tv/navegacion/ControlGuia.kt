package ar.com.prirario.tv.navegacion

import androidx.compose.runtime.mutableStateOf

/**
 * Estado compartido de navegación entre la Guía y los Controles.
 */
class ControlGuia {

    /** True mientras los Controles tienen el foco. */
    var enControles = false

    /** Contador observable desde Compose: cada cambio de valor es un pedido nuevo. */
    private val pedirVozState = mutableStateOf(0)
    /**
     * Compose state ignores a write of an equal value, so each request must assign a new number,
     * for example by incrementing it.
     */
    var pedirVoz: Int
        get() = pedirVozState.value
        set(value) { pedirVozState.value = value }

    /** Lleva el foco a los Controles; no hace nada hasta que se asigne. */
    var irAControles: () -> Unit = {}

    /**
     * "Atrás": devuelve false si el foco ya está en los Controles; si no, lleva el foco
     * a ellos y devuelve true.
     */
    fun atras(): Boolean {
        if (enControles) return false
        irAControles()
        return true
    }
}
