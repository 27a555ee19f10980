package ar.com.prirario.tv.datos

/** Un aviso del portal. */
data class Aviso(
    val id: Long,
    val titulo: String,
    val cuerpo: String,
    val tipo: String = "aviso",
    val version: Int = 0
)
