package ar.com.prirario.tv.ui

/**
 * Maneja BACK: si el foco no está en los controles, lo lleva ahí y se come
 * la tecla.
 */
class ControlGuia {
    /** true cuando el foco está en los controles. */
    var enControles = false

    /** Lleva el foco a los controles. */
    internal var irAControles: () -> Unit = {}

    /** true si se lo comió; false para dejar pasar BACK */
    fun atras(): Boolean {
        // Already there: let BACK through.
        if (enControles) return false
        irAControles()
        return true
    }
}
