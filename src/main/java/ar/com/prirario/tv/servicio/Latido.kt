package ar.com.prirario.tv.servicio

import android.os.Handler
import android.os.Looper
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.ErrorPortal
import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.reproductor.Motor
import kotlin.concurrent.thread

/**
 * El "sigo aquí" del visionado y el corte 409, aparte del reproductor.
 */
class Latido(
    private val biblioteca: Biblioteca,
    /** Calidad actual del motor, que se informa en los latidos periódicos (ver Motor.Calidad). */
    private val calidad: () -> Motor.Calidad,
    private val alCortar: (String) -> Unit
) {
    private val principal = Handler(Looper.getMainLooper())
    private var canal: Canal? = null
    private var activo = false

    /** El portal cortó este dispositivo (409). */
    var cortado = false
        private set

    /** Empieza (o cambia de canal) el latido: el primero va de inmediato. */
    fun empezar(canal: Canal) {
        this.canal = canal
        this.cortado = false
        // This clears cortado, so a new channel starts heartbeats again after a 409. This first
        // send carries no quality data.
        enviar(esInicio = true)
    }

    /** Renueva el latido. */
    fun renovar() = enviar(esInicio = false)

    /** Avisa al portal que se dejó de ver y para los latidos. */
    fun dejoDeVer() {
        // Stopping first keeps a pending heartbeat from being sent after the stopped-watching
        // notice.
        detener()
        thread { Portal.dejoDeVer() }
    }

    /** Para los latidos. No avisa al portal. */
    fun detener() {
        activo = false
        principal.removeCallbacks(latido)
    }

    private fun enviar(esInicio: Boolean) {
        // The pending callback is cleared first, so only one 60 s timer exists even when renovar()
        // is called early.
        principal.removeCallbacks(latido)
        val c = canal ?: return
        activo = true
        // The device and the quality are read on the calling thread before the worker thread
        // starts.
        val equipo = Portal.equipo()
        // El latido de inicio va sin medida; los renovar() periódicos llevan la calidad actual.
        val q = if (esInicio) null else calidad()
        thread {
            try {
                Portal.viendo(
                    c.id, equipo,
                    arranqueMs = q?.arranqueMs, cortes = q?.cortes ?: 0, cortesMs = q?.cortesMs ?: 0L
                )
                biblioteca.ultimoCanalCuando = System.currentTimeMillis() // para arrancar de donde quedó
                programar()
            } catch (e: ErrorPortal) {
                // A 409 does not reschedule, so heartbeats stay stopped until empezar() runs
                // again.
                if (e.codigo == 409) {
                    // El portal cortó esta sesión: dejamos de renovar y avisamos.
                    principal.post { cortado = true; alCortar(e.message ?: "") }
                } else programar()
            } catch (e: Exception) {
                programar() // sin red/servicio caído: el latido reintenta
            }
        }
    }

    /**
     * Posting to the main thread means activo is read there. If detener() ran in the meantime,
     * nothing is rescheduled.
     */
    private fun programar() = principal.post {
        if (activo) principal.postDelayed(latido, 60_000L)
    }

    // Reenvía el latido ("sigo aquí") cada 60 s mientras esté activo.
    private val latido: Runnable = Runnable { renovar() }
}
