/*
 * Checks a PIN by delegating to Portal.verificarPin and returning its Boolean result.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Portal

private suspend fun validarPin(pin: String): Boolean = Portal.verificarPin(pin)
