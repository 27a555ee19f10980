package ar.com.prirario.tv.datos

/** Último canal tuneado de forma remota, desde qué equipo y cuándo. */
data class UltimoRemoto(val canalId: String, val equipo: String, val cuando: Long)
