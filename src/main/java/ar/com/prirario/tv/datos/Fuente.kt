package ar.com.prirario.tv.datos

/** Una lista (fuente) configurada en el portal. */
data class Fuente(
    val id: String,
    val nombre: String,
    val epg: String = "",
)
