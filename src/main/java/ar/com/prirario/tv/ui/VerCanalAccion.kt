/*
 * Binds one channel to the watch callback so it can run without arguments.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal

internal class VerCanalAccion(
    private val alVer: (Canal) -> Unit,
    private val c: Canal,
) : () -> Unit {
    override fun invoke() {
        alVer(c)
    }
}
