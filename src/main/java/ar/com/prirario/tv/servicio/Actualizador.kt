package ar.com.prirario.tv.servicio

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.core.content.FileProvider

import ar.com.prirario.tv.BuildConfig
import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.datos.Red

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread

import org.json.JSONObject

/**
 * Actualización de la app instalada en el TV: consulta el portal y, si hay una versión más nueva,
 * ofrece bajarla e instalarla encima.
 */
object Actualizador {

    /**
     * Minimum gap between unforced checks: 30 × 60 × 1000 = 1,800,000 ms, which is half an hour.
     */
    private const val CADA = 30 * 60 * 1000L

    /**
     * @param forzar salta el intervalo de los 30 min y avisa también si no hay versión nueva.
     *   Sin forzar se respeta el intervalo y se calla si no hay versión nueva.
     */
    fun revisar(a: Activity, forzar: Boolean = false) {
        // Si veníamos de mandar al usuario a activar "instalar apps", al volver seguimos solos.
        if (esperandoPermiso && puedeInstalar(a)) {
            esperandoPermiso = false
            descargarEInstalar(a)
            return
        }
        val prefs = a.getSharedPreferences("actualizador", Context.MODE_PRIVATE)
        // The timestamp is saved before the request, so a check that fails for lack of network
        // still waits the full interval before the next unforced try.
        if (!forzar && System.currentTimeMillis() - prefs.getLong("revisada", 0) < CADA) return
        prefs.edit().putLong("revisada", System.currentTimeMillis()).apply()

        thread {
            runCatching {
                val obj = JSONObject(Red.texto("${Portal.base}/instalar/apk.json?app=tv"))
                val nueva = obj.getInt("version")
                a.runOnUiThread {
                    when {
                        // Equal counts as up to date. A forced check reports that and ignores both
                        // the skipped and the already offered version.
                        nueva <= VERSION_INSTALADA -> if (forzar)
                            Toast.makeText(a, "Tenés la última versión de la app", Toast.LENGTH_SHORT).show()
                        // ofrecida is kept only in memory and resets with the process, while
                        // omitida persists in preferences.
                        !forzar && (nueva == omitida(a) || nueva == ofrecida) -> {} // ya la descartó / ya preguntó en esta sesión
                        else -> ofrecer(a, nueva)
                    }
                }
            }.onFailure {
                // sin red: que lo intente en la próxima revisión; si la pidió el usuario, se le avisa
                if (forzar) a.runOnUiThread { Toast.makeText(a, "No se pudo buscar la actualización. Probá de nuevo.", Toast.LENGTH_LONG).show() }
            }
        }
    }

    private var ofrecida = 0

    private fun ofrecer(a: Activity, nueva: Int) {
        // ofrecida is set only after this check, so a version that could not be shown can still be
        // offered later.
        if (a.isFinishing) return
        ofrecida = nueva
        AlertDialog.Builder(a)
            .setTitle("Hay una versión nueva de la app")
            .setMessage("Versión $nueva (tenés la $VERSION_INSTALADA). Se instala encima, sin perder nada.")
            .setPositiveButton("Actualizar") { _, _ -> descargarEInstalar(a) }
            .setNeutralButton("Omitir") { _, _ -> omitir(a, nueva) }
            .setNegativeButton("Más tarde", null)
            .show()
    }

    /**
     * El botón "Omitir": recuerda la versión vista y no vuelve a ofrecerla sola.
     *
     * `public` porque la usa también la campana de avisos ([Avisos]) cuando el aviso es la propia
     * actualización de la app.
     */
    fun omitir(c: Context, version: Int) {
        // Only one skipped version is stored. Skipping a newer one replaces it, which makes the
        // older one eligible again.
        c.getSharedPreferences("actualizador", Context.MODE_PRIVATE)
            .edit().putInt("omitida", version).apply()
        Toast.makeText(c, "Listo: podés actualizar cuando quieras desde Ajustes › Buscar actualización.",
            Toast.LENGTH_LONG).show()
    }

    private fun omitida(c: Context): Int =
        c.getSharedPreferences("actualizador", Context.MODE_PRIVATE).getInt("omitida", 0)

    /**
     * Below Android O there is no per-app install permission, so installing counts as allowed.
     */
    private fun puedeInstalar(c: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || c.packageManager.canRequestPackageInstalls()

    fun descargarEInstalar(a: Activity) {
        if (!puedeInstalar(a)) {
            // Set before asking, so that the next revisar after returning from settings goes
            // straight to the download.
            esperandoPermiso = true
            AlertDialog.Builder(a)
                .setTitle("Permitir actualizaciones")
                .setMessage("Para actualizarse sola, Android pide permitir que Layer One TV instale apps. " +
                        "Activá «Permitir de esta fuente» y volvé.")
                .setPositiveButton("Ir a ajustes") { _, _ ->
                    try {
                        // The package: URI opens the settings page for this app only.
                        a.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${a.packageName}")))
                    } catch (e: ActivityNotFoundException) {
                        // Android sin esa pantalla: hay que ir por ajustes clásicos.
                        Toast.makeText(a, "Habilitá Layer One TV en Ajustes › Seguridad › Fuentes desconocidas", Toast.LENGTH_LONG).show()
                    }
                }
                .setNegativeButton("Cancelar") { _, _ -> esperandoPermiso = false }
                .show()
            return
        }
        Toast.makeText(a, "Descargando la actualización…", Toast.LENGTH_LONG).show()
        thread {
            try {
                // Every download overwrites the same file, so the cache never holds more than one
                // APK.
                val dir = File(a.cacheDir, "actualizacion").apply { mkdirs() }
                val destino = File(dir, "layerone-tv.apk")
                val conn = URL("${Portal.base}/instalar/layerone-tv.apk?app=tv").openConnection() as HttpURLConnection
                conn.connectTimeout = 10_000
                conn.readTimeout = 60_000
                conn.inputStream.use { ins -> destino.outputStream().use { ins.copyTo(it) } }
                // getUriForFile throws if no provider with this authority covers the file; the
                // catch below turns that into the failure toast.
                val uri = FileProvider.getUriForFile(a, "${a.packageName}.archivos", destino)
                val instalar = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                a.runOnUiThread { a.startActivity(instalar) }
            } catch (e: Exception) {
                // Network, timeout and provider errors all end here. A partial file is left behind
                // and gets overwritten by the next attempt.
                a.runOnUiThread { Toast.makeText(a, "No se pudo bajar la actualización. Probá de nuevo.", Toast.LENGTH_LONG).show() }
            }
        }
    }

    /** El usuario fue a Ajustes a permitir la instalación: al volver, [revisar] sigue solo. */
    private var esperandoPermiso = false

    /** La versión de la app instalada; [Avisos] también la compara. */
    internal const val VERSION_INSTALADA = BuildConfig.VERSION_CODE
}
