package ar.com.prirario.tv.datos

import java.io.IOException

/** Error que vino del portal con un código de estado. */
class ErrorPortal(val codigo: Int, mensaje: String) : IOException(mensaje)
