package ar.com.prirario.tv.ui

/** La fila es homogénea (todos los ítems son [Canal]); sin tipos de ítem. */
object ElementoSinTipo : (Any?) -> Nothing? {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(elemento: Any?): Nothing? = null
}
