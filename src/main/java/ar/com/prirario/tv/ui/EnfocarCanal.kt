/*
 * A zero-argument action that calls alEnfocar with the stored channel and a null programme.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

internal class EnfocarCanal(private val alEnfocar: (Canal, Programa?) -> Unit, private val canal: Canal) : () -> Unit {
    override fun invoke() = alEnfocar(canal, null)
}
