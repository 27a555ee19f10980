package ar.com.prirario.tv.datos

/** Un canal m3u normalizado. */
data class Canal(
    val id: String,
    val fuenteId: String,
    val numero: Int,
    val nombre: String,
    val url: String,
    val grupo: String,
    val logo: String = "",
    val tvgId: String = "",
    val userAgent: String = "",
    val referer: String = "",
)
