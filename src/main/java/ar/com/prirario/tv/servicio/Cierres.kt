package ar.com.prirario.tv.servicio

import android.content.Context
import android.os.Build
import ar.com.prirario.tv.BuildConfig
import ar.com.prirario.tv.datos.Portal
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * Cuando la app se cierra por un error no atrapado, guarda la traza en un
 * archivo; en una corrida siguiente la manda al portal.
 */
object Cierres {

    fun instalar(c: Context) {
        val app = c.applicationContext
        // The previous handler still runs after saving, so the crash follows its usual course.
        val anterior = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { hilo, error ->
            try {
                val traza = StringWriter().also { error.printStackTrace(PrintWriter(it)) }.toString()
                val datos = JSONObject()
                    .put("app", BuildConfig.APP).put("version", BuildConfig.VERSION_CODE)
                    .put("modelo", "${Build.MANUFACTURER} ${Build.MODEL}")
                    .put("android", Build.VERSION.RELEASE)
                    .put("mensaje", "${error.javaClass.simpleName}: ${error.message ?: ""}".take(1900))
                    .put("traza", "Hilo: ${hilo.name}\n$traza".take(59000))
                    .put("ocurrio_at", System.currentTimeMillis())
                // The name is the time in milliseconds, so name order is age order. Two crashes in
                // the same millisecond share one file.
                File(carpeta(app), "${System.currentTimeMillis()}.json").writeText(datos.toString())
            } catch (_: Throwable) {
                // Si ni eso se puede, no hay nada más que hacer: dejar caer igual.
            }
            // This runs even when saving failed. With no previous handler, nothing else happens
            // here.
            anterior?.uncaughtException(hilo, error)
        }
    }

    /** Manda al portal los errores guardados de otras corridas. Los que no
     *  se pudieron mandar quedan para la próxima vez. */
    fun enviarPendientes(c: Context) {
        // A null listing, as with an unreadable folder, means nothing to send.
        val archivos = carpeta(c).listFiles { f -> f.extension == "json" } ?: return
        if (archivos.isEmpty()) return
        thread {
            // At most the 10 oldest go per run. The rest wait.
            for (archivo in archivos.sortedBy { it.name }.take(10)) {
                try {
                    Portal.error(JSONObject(archivo.readText()))
                    // The file is deleted only after Portal.error returns without throwing.
                    archivo.delete()
                } catch (_: Throwable) {
                    // Queda para la próxima vez.
                }
            }
        }
    }

    private fun carpeta(c: Context) = File(c.filesDir, "cierres").apply { mkdirs() }
}
