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
    /** Diferido (catch-up): si lo tiene, desde cuándo y cuánto guarda (s), y la base de sus direcciones. */
    val dvr: Boolean = false,
    val dvrDesde: Long = 0,
    val dvrVentana: Long = 0,
    val dvrBase: String = "",
)
