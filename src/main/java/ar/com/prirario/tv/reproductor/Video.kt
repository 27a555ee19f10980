package ar.com.prirario.tv.reproductor

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Red

/**
 * Armado del motor de video: fuente adaptada al formato (HLS o DASH), buffer ajustado para arrancar rápido
 * y cabeceras propias del canal (user-agent, referer).
 */
object Video {

    /**
     * Buffer ajustado para cambiar de canal y arrancar rápido: reproduce apenas junta un segundo y medio.
     */
    fun cargaRapida(): LoadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(
            15_000,  // mínimo que quiere tener en colchón
            30_000,  // máximo que acumula
            1_500,   // con este colchón ya reproduce (arranque)
            5_000    // después de un corte, se retoma apenas junta esto
        ).build()

    /** Configuración de vivo por defecto. */
    fun vivo(): MediaItem.LiveConfiguration = MediaItem.LiveConfiguration.Builder().build()

    /** En diferido no se acelera ni se frena: velocidad fija 1x. */
    private fun diferido(): MediaItem.LiveConfiguration = MediaItem.LiveConfiguration.Builder()
        .setMinPlaybackSpeed(1f).setMaxPlaybackSpeed(1f).build()

    /**
     * Fuente del video. [forzarHls] marca la fuente como HLS sin mirar la extensión de la URL.
     */
    fun fuente(canal: Canal, forzarHls: Boolean = false, enDiferido: Boolean = false): MediaSource {
        // Connection timeout is 15 s and read timeout is 20 s. Redirects may switch between http
        // and https. An empty channel user-agent falls back to the fixed app string.
        val http = DefaultHttpDataSource.Factory()
            // Si el canal trae user-agent propio, manda ese.
            .setUserAgent(canal.userAgent.ifEmpty { Red.USER_AGENT })
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15_000)
            .setReadTimeoutMs(20_000)
        // Referer del canal, si tiene (ExoPlayer no lo manda solo).
        if (canal.referer.isNotEmpty()) {
            // Every request made through this factory carries the Referer, including the manifest
            // and every segment.
            http.setDefaultRequestProperties(mapOf("Referer" to canal.referer))
        }
        // MIME explícito según la extensión, mirada sin la query (?token=...).
        val sinQuery = canal.url.substringBefore('?').lowercase()
        val mime = when {
            // This branch is checked first, so forzarHls wins even when the URL ends in ".mpd".
            forzarHls || sinQuery.endsWith(".m3u8") || sinQuery.endsWith(".m3u") ->
                MimeTypes.APPLICATION_M3U8
            sinQuery.endsWith(".mpd") -> MimeTypes.APPLICATION_MPD
            else -> null
        }
        // The URI keeps the full URL with its query. Only the format check strips the query.
        val item = MediaItem.Builder().setUri(Uri.parse(canal.url))
            // Vivo: configuración por defecto. Diferido: sin tocar velocidad.
            .setMimeType(mime)
            .setLiveConfiguration(if (enDiferido) diferido() else vivo())
            .build()
        // El DefaultMediaSourceFactory elige el MediaSource según el mime (HLS, DASH, etc.).
        return DefaultMediaSourceFactory(http).createMediaSource(item)
    }
}
