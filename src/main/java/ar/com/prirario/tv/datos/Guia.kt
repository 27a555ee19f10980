package ar.com.prirario.tv.datos

object Guia {
    /** Programa ahora y el que le sigue, a partir de la parrilla, por tiempo del reloj. */
    fun ahoraYDespues(lista: List<Programa>?, ahora: Long = System.currentTimeMillis()): Pair<Programa?, Programa?> {
        if (lista.isNullOrEmpty()) return null to null
        // Primer programa que todavía no terminó; si aún no empezó, no hay actual y ese es el siguiente.
        val i = lista.indexOfFirst { it.fin > ahora }
        // Every program has already ended, so there is neither a current nor a next one.
        if (i < 0) return null to null
        val actual = lista[i].takeIf { it.inicio <= ahora }
        // Relies on lista being in time order; next is simply the following entry.
        val siguiente = if (actual != null) lista.getOrNull(i + 1) else lista[i]
        return actual to siguiente
    }
}
