/*
 * Runs the given suspend action once in the caller's coroutine.
 */
package ar.com.prirario.tv.ui

internal suspend fun ejecutarAccion(accion: suspend () -> Unit) {
    accion()
}
