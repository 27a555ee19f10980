package ar.com.prirario.tv.reproductor

import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Modos de reproducción: VIVO (sin diferido), EVENTO (desde un momento pasado hasta el ahora)
 * y VOD (tramo cerrado entre `desde` y `hasta`). Los tiempos van en segundos.
 */
object Diferido {

    enum class Tipo { VIVO, EVENTO, VOD }

    /**
     * abierto is in milliseconds and set when the Modo is built, while desde and hasta are in
     * seconds.
     */
    data class Modo(
        val tipo: Tipo,
        val desde: Long = 0,
        val hasta: Long = 0,
        val abierto: Long = System.currentTimeMillis(),
    ) {
        val diferido get() = tipo != Tipo.VIVO
    }

    val VIVO = Modo(Tipo.VIVO)

    fun ahora() = System.currentTimeMillis() / 1000

    // Primer instante disponible del diferido del canal
    fun principio(c: Canal, ahora: Long = ahora()) =
        max(c.dvrDesde, ahora - c.dvrVentana + 120)  // +2 min

    fun url(c: Canal, m: Modo): String = when (m.tipo) {
        Tipo.VIVO -> c.url
        Tipo.EVENTO -> c.dvrBase + "index-${m.desde}-now.m3u8"
        // The second number is a length, not an end time: desde=1000 and hasta=4600 give
        // index-1000-3600.m3u8.
        Tipo.VOD -> c.dvrBase + "index-${m.desde}-${m.hasta - m.desde}.m3u8"
    }

    /** Modo para ver un programa: EVENTO si sigue en el aire, VOD si terminó,
     *  null si el canal no tiene diferido o el tramo disponible dura menos de 30 s. */
    fun paraPrograma(c: Canal, p: Programa, ahora: Long = ahora()): Modo? {
        if (!c.dvr) return null
        // A program that started before the oldest available instant starts at principio instead.
        val desde = max(p.inicio / 1000, principio(c, ahora))
        val hasta = p.fin / 1000
        if (hasta > ahora) return Modo(Tipo.EVENTO, desde)
        if (hasta - desde < 30) return null
        return Modo(Tipo.VOD, desde, hasta)
    }

    /** True si el programa ya empezó y termina más de 30 s después del principio del diferido. */
    fun grabado(c: Canal, p: Programa, ahoraMs: Long = System.currentTimeMillis()): Boolean =
        c.dvr && p.inicio < ahoraMs && p.fin > principio(c, ahoraMs / 1000) * 1000 + 30_000

    /** Modo para el momento `t`: VIVO si está a menos de 15 s del ahora. */
    fun irA(c: Canal, t: Long, ahora: Long = ahora()): Modo =
        if (t >= ahora - 15) VIVO else Modo(Tipo.EVENTO, max(t, principio(c, ahora)))

    // "30 min", "2 h 15 min"
    fun lapso(s: Long): String = when {
        s < 60 -> "$s s"
        // Minutes are rounded, not truncated: 90 s gives "2 min" and 3599 s gives "60 min".
        s < 3600 -> "${(s / 60.0).roundToInt()} min"
        else -> "${s / 3600} h" + if (s % 3600 / 60 > 0) " ${s % 3600 / 60} min" else ""
    }
}
