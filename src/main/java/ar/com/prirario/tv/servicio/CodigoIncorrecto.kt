package ar.com.prirario.tv.servicio

/** El código ingresado no coincide con el que muestra el televisor. */
class CodigoIncorrecto : Exception("El código no coincide con el que muestra el televisor.")
