package ar.com.prirario.tv.reproductor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import ar.com.prirario.tv.datos.Canal

// Envuelve el ExoPlayer: carga el canal, reintenta ante fallos y mide la calidad.
class Motor(contexto: Context) {

    // mediciones de la reproducción (tiempo hasta el primer cuadro + cortes)
    class Calidad(
        val inicio: Long,
        var arranqueMs: Long? = null,
        var cortes: Int = 0,
        var cortesMs: Long = 0,
        var cargandoDesde: Long = 0
    )

    interface Oyente {
        fun alArrancar() {}
        fun alTerminar() {}
        // el servidor ya no tiene ese programa (diferido): mostrarlo, no reintentar
        fun alNoDisponible() {}
        fun alFallar(motivo: String, error: PlaybackException, reintento: Int) {}
        fun alMedirArranque() {}
    }

    val player: ExoPlayer = ExoPlayer.Builder(contexto)
        .setLoadControl(Video.cargaRapida())
        .build()

    var oyente: Oyente? = null
    var calidad: Calidad = Calidad(0)
        private set

    var canal: Canal? = null
        private set
    var diferido = false
        private set
    private var forzarHls = false
    private var reintentos = 0
    private val principal = Handler(Looper.getMainLooper())
    private val reintentar = Runnable { preparar() }

    init {
        player.playWhenReady = true
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(estado: Int) {
                if (estado == Player.STATE_READY) {
                    // Reaching READY resets the counter, so every successful start gets three
                    // fresh retries.
                    reintentos = 0
                    oyente?.alArrancar()
                }
                // The end of the stream is reported only for time-shifted playback. Live endings
                // are ignored.
                if (estado == Player.STATE_ENDED && diferido) oyente?.alTerminar()
                medir(estado)
            }

            override fun onPlayerError(error: PlaybackException) = fallo(error)
        })
    }

    fun cargar(canal: Canal, url: String = canal.url, diferido: Boolean = false) {
        // A copy is made only when the url differs, so the same Canal instance is kept otherwise.
        this.canal = if (url == canal.url) canal else canal.copy(url = url)
        this.diferido = diferido
        forzarHls = false
        reintentos = 0
        preparar()
    }

    private fun preparar() {
        // This drops any pending retry, so a new load or the HLS fallback is not followed by a
        // second prepare from an old timer.
        principal.removeCallbacks(reintentar)
        val c = canal ?: return
        // A new Calidad is made on each preparation. inicio > 0 tells it apart from the initial
        // Calidad(0), which never measures start-up time.
        calidad = Calidad(SystemClock.elapsedRealtime())
        // cada preparación arranca limpia, sin overrides de pistas
        player.trackSelectionParameters =
            player.trackSelectionParameters.buildUpon().clearOverrides().build()
        player.setMediaSource(Video.fuente(c, forzarHls, diferido))
        player.prepare()
    }

    private fun fallo(error: PlaybackException) {
        // (1) diferido: el servidor purgó el programa (404) o cerró la ventana (410) --
        // ya no tiene sentido insistir, se lo muestra como "ya no disponible"
        val httpError = error.cause as? HttpDataSource.InvalidResponseCodeException
        val codigoHttp = httpError?.responseCode
        // codigoHttp is null when the cause is not an HTTP response error, and then the checks
        // below apply.
        if (diferido && (codigoHttp == 404 || codigoHttp == 410)) {
            principal.removeCallbacks(reintentar)
            oyente?.alNoDisponible()
            return
        }
        // (2) la reproducción quedó detrás de la ventana en vivo: ir al borde y reproducir
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // Falling behind the live window does not count toward reintentos.
            player.seekToDefaultPosition()
            player.prepare()
            return
        }
        // (3) no se pudo leer el contenedor: probar por HLS antes de reintentar lo mismo
        if (!forzarHls && (error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED ||
                error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED)
        ) {
            // The HLS fallback is tried once per cargar(). A second parsing failure goes to the
            // normal retries.
            forzarHls = true
            preparar()
            return
        }
        // (4) reintentar con pausa y, agotados los intentos, mostrar el aviso
        reintentos++
        val motivo = when (error.errorCode) {
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "no hay conexión con el servidor"
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> "el servidor respondió con error HTTP"
            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> "el canal no existe en el servidor"
            else -> error.errorCodeName.removePrefix("ERROR_CODE_").lowercase().replace('_', ' ')
        }
        // Failures 1 to 3 schedule another preparar() in 5 s and report their number. The fourth
        // schedules nothing and reports 0, which means no more retries.
        if (reintentos <= 3) {
            principal.postDelayed(reintentar, 5_000)
            oyente?.alFallar(motivo, error, reintentos)
        } else {
            oyente?.alFallar(motivo, error, 0)
        }
    }

    private fun medir(estado: Int) {
        val ahora = SystemClock.elapsedRealtime()
        val c = calidad
        when (estado) {
            Player.STATE_BUFFERING -> {
                // Buffering counts as a cut only after the first frame (arranqueMs set), and only
                // once per stall (cargandoDesde still 0).
                if (c.arranqueMs != null && c.cargandoDesde == 0L) {
                    c.cortes++
                    c.cargandoDesde = ahora
                }
            }
            Player.STATE_READY -> {
                if (c.arranqueMs == null && c.inicio > 0) {
                    // For example, inicio 10_000 and READY at 12_500 give arranqueMs 2_500.
                    c.arranqueMs = ahora - c.inicio
                    oyente?.alMedirArranque()
                }
                if (c.cargandoDesde > 0) {
                    c.cortesMs += ahora - c.cargandoDesde
                    c.cargandoDesde = 0
                }
            }
        }
    }

    fun pausar() = player.pause()
    fun reanudar() {
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        if (!diferido) player.seekToDefaultPosition()  // en vivo: al borde, no al cursor
        player.play()
    }

    // el momento real (epoch en segundos) que se está viendo
    fun momento(): Long? {
        val tl = player.currentTimeline
        if (tl.isEmpty) return null
        val ventana = tl.getWindow(player.currentMediaItemIndex, Timeline.Window())
        if (ventana.windowStartTimeMs == C.TIME_UNSET) return null
        // For example, window start 1_000_000 ms and position 30_500 ms give 1_030 s, because the
        // division truncates.
        return (ventana.windowStartTimeMs + player.currentPosition) / 1000
    }

    // saltar a un momento (epoch en segundos); falso si no es alcanzable
    fun irAMomento(t: Long): Boolean {
        val tl = player.currentTimeline
        if (!diferido || tl.isEmpty) return false
        val ventana = tl.getWindow(player.currentMediaItemIndex, Timeline.Window())
        if (ventana.windowStartTimeMs == C.TIME_UNSET ||
            ventana.durationMs == C.TIME_UNSET
        ) return false
        val offset = t * 1000 - ventana.windowStartTimeMs
        // The last 5 s of the window cannot be reached. With durationMs 3_600_000, the largest
        // offset is 3_595_000.
        if (offset < 0 || offset > ventana.durationMs - 5_000) return false
        player.seekTo(offset)
        return true
    }
    fun detener() {
        // Cancelling the retry keeps a pending preparar() from restarting playback after stop.
        principal.removeCallbacks(reintentar)
        player.stop()
    }
    fun liberar() {
        principal.removeCallbacks(reintentar)
        player.release()
    }
}
