package ar.com.prirario.tv.servicio

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ar.com.prirario.tv.MainActivity
import ar.com.prirario.tv.R
import ar.com.prirario.tv.datos.Marca
import ar.com.prirario.tv.datos.Recordatorios
import ar.com.prirario.tv.datos.Sesion

/**
 * Dispara cada recordatorio armado: puede llegar con la app en cualquier estado, por eso cada
 * recordatorio lleva su canal para abrirlo desde la notificación.
 */
class RecordatorioReceiver : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        // El receptor puede correr con la app fría: iniciamos la sesión.
        Sesion.iniciar(ctx)
        // A missing key, or a reminder that is no longer stored, ends here without a notification.
        val clave = intent.getStringExtra("clave") ?: return
        val rec = Recordatorios.buscar(clave) ?: return

        // Con la app abierta a la vista el aviso lo muestra [Avisos]: no duplicamos con
        // una notificación del sistema.
        if (Avisos.aLaVista) {
            // The reminder is not removed on this path; it stays stored for Avisos to handle.
            Avisos.revisarRecordatorios()
            return
        }

        // The reminder is removed before the notification is built. If posting fails later, it is
        // already gone.
        Recordatorios.quitar(rec) // one-shot: ya se disparó

        Notificaciones.crearCanal(ctx)
        // Tocarla abre la app en el canal.
        val abrir = Intent(ctx, MainActivity::class.java)
            .putExtra("ver", rec.canalId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The key's hash serves as the request code and the notification id. Each reminder gets
        // its own PendingIntent, and a repeated key replaces its earlier notification.
        val pi = PendingIntent.getActivity(
            ctx, rec.clave.hashCode(), abrir,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notif = NotificationCompat.Builder(ctx, Notificaciones.CANAL)
            .setSmallIcon(R.drawable.ic_aviso)
            .setColor(Marca.actual.color)
            .setContentTitle("Está por empezar: ${rec.titulo}")
            .setContentText("En ${rec.canalNombre}. Tocá para verlo.")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(pi)
        // A failure to post the notification is swallowed, so the receiver never throws here.
        runCatching { NotificationManagerCompat.from(ctx).notify(rec.clave.hashCode(), notif.build()) }
    }
}
