/*
 * A zero-argument action that passes its stored channel and non-null programme to alEnfocar when
 * invoked.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

internal class EnfocarPrograma(private val alEnfocar: (Canal, Programa) -> Unit, private val canal: Canal, private val programa: Programa) : () -> Unit {
    override fun invoke() = alEnfocar(canal, programa)
}
