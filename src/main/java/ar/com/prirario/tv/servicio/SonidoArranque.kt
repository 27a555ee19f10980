package ar.com.prirario.tv.servicio

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import ar.com.prirario.tv.R
import ar.com.prirario.tv.datos.Equipo

/**
 * Sonido corto de arranque. En el televisor suena siempre que esté activado;
 * en otros equipos solo con el timbre en modo normal y sin otro audio activo.
 */
object SonidoArranque {
    private var reproductor: MediaPlayer? = null
    private val principal = Handler(Looper.getMainLooper())

    private fun preferencias(c: Context) = c.getSharedPreferences("ajustes", Context.MODE_PRIVATE)

    /**
     * Defaults to on until turned off.
     */
    fun activado(c: Context): Boolean = preferencias(c).getBoolean("sonido_arranque", true)

    fun activar(c: Context, si: Boolean) {
        preferencias(c).edit().putBoolean("sonido_arranque", si).apply()
    }

    /** Reproduce el sonido de arranque, si corresponde. */
    fun sonar(c: Context) {
        if (!activado(c)) return
        val am = c.getSystemService(AudioManager::class.java)
        // Fuera del televisor solo suena con el timbre en modo normal y sin
        // otro audio sonando.
        if (!Equipo.esTelevisor) {
            if (am == null || am.ringerMode != AudioManager.RINGER_MODE_NORMAL ||
                am.isMusicActive
            ) return
        }
        // Fades out any sound still playing before the new one.
        callar()
        val atributos = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        reproductor = runCatching {
            MediaPlayer.create(c, R.raw.arranque, atributos, am?.generateAudioSessionId() ?: 0)
        }.getOrNull()?.apply {
            setOnCompletionListener {
                it.release()
                // Clears only if no newer player replaced this one.
                if (reproductor === it) reproductor = null
            }
            start()
        }
    }

    /** Baja el volumen en 10 pasos de 25 ms y libera el reproductor. */
    fun callar() {
        val actual = reproductor ?: return
        // Clearing the field first lets a new sound start while this one fades, and keeps the
        // completion listener from clearing the newer player.
        reproductor = null
        var paso = 0
        val bajar = object : Runnable {
            override fun run() {
                paso++
                val v = (1f - paso / 10f).coerceAtLeast(0f)
                // The completion listener may already have released this player mid-fade, so calls
                // on it can throw.
                runCatching { actual.setVolume(v, v) }
                if (paso < 10) {
                    principal.postDelayed(this, 25)
                } else {
                    runCatching { actual.stop(); actual.release() }
                }
            }
        }
        principal.post(bajar)
    }
}
