/*
 * Key function that answers null for any item it receives.
 */
package ar.com.prirario.tv.ui

private object PantallaGuiaClaveNula : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
