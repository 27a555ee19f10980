/*
 * Checks the PIN with the given verifier; a rejection sets an error and clears the PIN.
 */
package ar.com.prirario.tv.ui

import androidx.compose.runtime.MutableState

internal suspend fun verificarPin(verificar: suspend (String) -> Boolean, pin: MutableState<String>, error: MutableState<String?>) {
    if (!verificar(pin.value)) {
        error.value = "PIN incorrecto."
        pin.value = ""
    }
}
