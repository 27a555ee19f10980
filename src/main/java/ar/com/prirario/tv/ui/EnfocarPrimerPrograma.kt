package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.Programa

// Enfoca el canal con el programa que está en emisión ahora.
internal class EnfocarPrimerPrograma(private val alEnfocar: (Canal, Programa?) -> Unit, private val canal: Canal, private val guia: Map<String, List<Programa>>, private val ahora: Long) : () -> Unit {
    /**
     * A channel absent from guia passes a null list. Only the pair's first, the current program,
     * is used.
     */
    override fun invoke() = alEnfocar(canal, Guia.ahoraYDespues(guia[canal.id], ahora).first)
}
