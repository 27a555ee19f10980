/*
 * Posts a high-priority notification for an Aviso that, when tapped, opens MainActivity with the
 * aviso as a JSON string under EXTRA_AVISO. mostrar creates the channel on every call, so the
 * channel exists before anything is posted. It then calls Marca.iniciar before reading the brand
 * color. One hash code serves as both the PendingIntent request code and the notification id, so a
 * repeated etiqueta replaces the earlier notification.
 */
package ar.com.prirario.tv.servicio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ar.com.prirario.tv.MainActivity
import ar.com.prirario.tv.R
import ar.com.prirario.tv.datos.Aviso
import ar.com.prirario.tv.datos.Marca
import org.json.JSONObject

object Notificaciones {

    const val CANAL = "avisos"
    const val EXTRA_AVISO = "aviso"

    fun crearCanal(ctx: Context) {
        // Notification channels only exist from Android 8 (API 26). Creating a channel with an
        // existing id again does not add a second one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val canal = NotificationChannel(CANAL, "Avisos", NotificationManager.IMPORTANCE_HIGH)
        canal.description = "Mensajes del servicio y versiones nuevas de la app"
        canal.enableVibration(true)
        // The pattern is 0 ms wait, 150 ms on, 80 ms off, then 150 ms on.
        canal.vibrationPattern = longArrayOf(0, 150, 80, 150)
        ctx.getSystemService(NotificationManager::class.java)?.createNotificationChannel(canal)
    }

    fun mostrar(ctx: Context, aviso: Aviso, etiqueta: String?) {
        crearCanal(ctx)

        val abrir = Intent(ctx, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            putExtra(EXTRA_AVISO, JSONObject()
                .put("id", aviso.id).put("titulo", aviso.titulo).put("cuerpo", aviso.cuerpo)
                .put("tipo", aviso.tipo).put("version", aviso.version).toString())
        }
        // El mismo código sirve de request code y de id de la notificación.
        val codigo = (etiqueta ?: aviso.titulo + System.currentTimeMillis()).hashCode()
        // FLAG_UPDATE_CURRENT makes a reused request code carry the newest aviso's extras. Without
        // an etiqueta, the title plus the current time usually gives a new code, so avisos stack
        // instead of replacing each other.
        val abrirPI = PendingIntent.getActivity(
            ctx, codigo, abrir,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        Marca.iniciar(ctx)
        val notif = NotificationCompat.Builder(ctx, CANAL)
            .setSmallIcon(R.drawable.ic_aviso)
            .setColor(Marca.actual.color)
            .setContentTitle(aviso.titulo)
            .setContentText(aviso.cuerpo)
            .setStyle(NotificationCompat.BigTextStyle().bigText(aviso.cuerpo))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(abrirPI)
            .build()

        // Sin permiso de notificaciones, mejor callarse que romper la app.
        try { NotificationManagerCompat.from(ctx).notify(codigo, notif) }
        catch (_: SecurityException) {}
    }
}
