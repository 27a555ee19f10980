/*
 * Saves a profile form through Portal: it creates or updates the profile, then uploads, removes or
 * leaves the photo depending on the form state.
 */
package ar.com.prirario.tv.ui

import androidx.compose.runtime.MutableState

import ar.com.prirario.tv.datos.Perfil
import ar.com.prirario.tv.datos.Portal

internal suspend fun guardarPerfil(
    perfil: Perfil?, nombre: MutableState<String>, color: MutableState<String>,
    infantil: MutableState<Boolean>, avatar: MutableState<String>,
    pin: MutableState<String>,
    fotoNueva: MutableState<ByteArray?>,
    quitarFoto: MutableState<Boolean>,
) {
    // Si es un perfil nuevo, hay que crearlo primero para tener su id y
    // poder subirle la foto.
    val id = if (perfil == null) {
        // Creation sends no PIN; the update branch does.
        Portal.crearPerfil(
            nombre.value.trim(), color.value,
            infantil.value, avatar.value,
        ).optLong("id")
    } else {
        Portal.guardarPerfil(
            perfil.id, nombre.value.trim(), color.value,
            infantil.value, avatar.value,
            pin.value.ifEmpty { null },
        )
        perfil.id
    }
    val foto = fotoNueva.value
    // A new photo is uploaded; otherwise null is sent only when removal was requested, so an
    // untouched photo stays as it is.
    foto?.let { Portal.fotoPerfil(id, it, pin.value.ifEmpty { null }) }
        ?: run { if (quitarFoto.value) Portal.fotoPerfil(id, null, pin.value.ifEmpty { null }) }
}
