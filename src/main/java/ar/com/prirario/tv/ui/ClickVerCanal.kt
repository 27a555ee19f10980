/*
 * Wraps one channel and its list as a no-argument click handler that forwards both to alVer.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal

internal class ClickVerCanal(
    private val alVer: (Canal, List<Canal>) -> Unit,
    private val canal: Canal,
    private val filas: List<Canal>,
) : () -> Unit {
    override fun invoke() {
        alVer(canal, filas)
    }
}
