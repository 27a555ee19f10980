package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal

/** Avisa que el canal [c] recibió el foco. */
internal class EnfocarCanalAccion(
    private val alEnfocar: (Canal) -> Unit,
    private val c: Canal,
) : () -> Unit {
    /**
     * Forwards only the captured channel; a different channel needs a new instance.
     */
    override fun invoke() {
        alEnfocar(c)
    }
}
