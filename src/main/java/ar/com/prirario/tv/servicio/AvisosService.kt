package ar.com.prirario.tv.servicio

import android.os.Build

import ar.com.prirario.tv.datos.Aviso
import ar.com.prirario.tv.datos.Marca
import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.datos.Sesion

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlin.concurrent.thread

/**
 * Avisos por FCM. Con la app a la vista los levanta la campana ([Avisos]); fuera de la app se
 * muestran como notificación con los datos del mensaje: id, titulo, cuerpo, tipo, version y tag.
 */
class AvisosService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // Registra en el portal el token nuevo, si hay sesión.
        Sesion.iniciar(this)
        if (!Sesion.activa) return
        thread { runCatching { Portal.dispositivo(token, Build.MODEL) } }
    }

    override fun onMessageReceived(mensaje: RemoteMessage) {
        // A la vista, lo levanta la campana: así no sale el aviso dos veces.
        if (Avisos.aLaVista) { Avisos.revisarAhora(); return }

        // Resets the mark so the next poll doesn't also show this aviso as a dialog.
        Avisos.notificadoFueraDeLaApp()
        val d = mensaje.data
        Notificaciones.mostrar(
            this,
            Aviso(
                d["id"]?.toLongOrNull() ?: 0L,
                d["titulo"] ?: Marca.run { iniciar(this@AvisosService); actual.nombre },
                d["cuerpo"] ?: "",
                d["tipo"] ?: "aviso",
                d["version"]?.toIntOrNull() ?: 0,
            ),
            d["tag"],
        )
    }
}
