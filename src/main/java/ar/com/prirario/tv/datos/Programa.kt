/*
 * Holds one program's start and end times, title and optional description.
 */
package ar.com.prirario.tv.datos

data class Programa(
    val inicio: Long,
    val fin: Long,
    val titulo: String,
    val descripcion: String = "",
)
