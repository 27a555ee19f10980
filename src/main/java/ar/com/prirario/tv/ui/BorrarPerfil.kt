/*
 * Deletes a profile through Portal, passing the current PIN from the form state.
 */
package ar.com.prirario.tv.ui

import androidx.compose.runtime.MutableState

import ar.com.prirario.tv.datos.Perfil
import ar.com.prirario.tv.datos.Portal

internal suspend fun borrarPerfil(perfil: Perfil, pin: MutableState<String>) {
    // An empty PIN is sent as null.
    Portal.borrarPerfil(perfil.id, pin.value.ifEmpty { null })
}
