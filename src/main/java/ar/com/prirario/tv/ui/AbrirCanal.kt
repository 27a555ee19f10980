/*
 * Wraps a channel and the alVer callback as a zero-argument action.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal

internal class AbrirCanal(private val alVer: (Canal) -> Unit, private val canal: Canal) : () -> Unit {
    override fun invoke() = alVer(canal)
}
