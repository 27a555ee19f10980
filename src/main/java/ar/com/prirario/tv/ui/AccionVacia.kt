/*
 * Suspending no-op returning Unit, for places expecting a suspend action.
 */
package ar.com.prirario.tv.ui

internal suspend fun accionVacia() = Unit
