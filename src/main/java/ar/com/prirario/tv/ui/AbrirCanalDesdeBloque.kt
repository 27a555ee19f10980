/*
 * A zero-argument action that calls alVer with the stored channel when invoked.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal

internal class AbrirCanalDesdeBloque(private val alVer: (Canal) -> Unit, private val canal: Canal) : () -> Unit {
    override fun invoke() = alVer(canal)
}
