package ar.com.prirario.tv.servicio

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper

import ar.com.prirario.tv.MainActivity
import ar.com.prirario.tv.datos.Aviso
import ar.com.prirario.tv.datos.Recordatorio
import ar.com.prirario.tv.datos.Recordatorios
import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.datos.Sesion

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import kotlin.concurrent.thread

/**
 * La campana del TV: consulta los avisos del portal y los muestra como diálogo mientras hay una
 * activity a la vista.
 *
 * Marca de agua por `id`: en la primera consulta se salta el historial viejo y se muestra todo lo
 * que aparezca después.
 */
object Avisos {

    /**
     * La activity que está a la vista, si la hay. Sólo se limpia si la suelta la misma que la tomó
     * ([detener]).
     */
    @Volatile private var activa: Activity? = null
    /** Hay un diálogo en pantalla: no encadenar el siguiente encima. */
    private var mostrando = false
    /**
     * cola and mostrando are unsynchronized, so changes to them go through this main-thread
     * handler.
     */
    private val principal = Handler(Looper.getMainLooper())
    /** Marca de agua: último aviso del portal ya visto. `-1` = todavía no se marcó. */
    @Volatile private var desde = -1L
    private val cola = ArrayDeque<Aviso>()

    val aLaVista: Boolean
        get() = activa != null

    /** Llegó un aviso con la app fuera de pantalla: se reinicia la marca y se vacía la cola. */
    fun notificadoFueraDeLaApp() {
        // With the mark at -1, the next poll only records the newest id, so avisos already shown
        // as notifications don't pop up again as dialogs.
        desde = -1L
        principal.post { cola.clear() }
    }

    private val revisar = object : Runnable {
        // Runs again every 30 s until detener removes it.
        override fun run() { consultar(); principal.postDelayed(this, 30_000) }
    }

    fun empezar(a: Activity) {
        activa = a
        // Removing first stops a second empezar from starting a parallel polling loop.
        principal.removeCallbacks(revisar)
        principal.post(revisar)
        // Mientras llega la consulta, lo que ya estaba en la cola.
        principal.post { mostrarSiguiente() }
    }

    fun detener(a: Activity) {
        // A late detener from an older activity must not stop the polling of the one now on
        // screen.
        if (activa == a) { activa = null; principal.removeCallbacks(revisar) }
    }

    fun revisarAhora(): Boolean = principal.post { consultar() }

    /** Al salir de la cuenta: el siguiente titular entra limpio. */
    fun alCerrarSesion() { desde = -1L; cola.clear() }

    private fun consultar() {
        if (!Sesion.activa) return
        thread {
            val par = runCatching { Portal.avisos(desde) }.getOrNull() ?: return@thread
            principal.post {
                // The first poll only sets the mark, so old history is skipped.
                if (desde >= 0) {
                    // Las actualizaciones que no son más nuevas que la instalada no se muestran.
                    cola.addAll(par.second.filterNot { it.tipo == "apk" && it.version <= Actualizador.VERSION_INSTALADA })
                }
                desde = par.first
                mostrarSiguiente()
            }
        }
    }

    private fun mostrarSiguiente() {
        val a = activa ?: return
        // Only one dialog at a time; the next one is tried when it is dismissed. Due reminders go
        // before notices.
        if (mostrando || a.isFinishing) return
        recordatorios.removeFirstOrNull()?.let { mostrarRecordatorio(a, it); return }
        if (cola.isEmpty()) return
        val av = cola.removeFirst()
        // Una actualización que no es más nueva que la instalada se descarta sin diálogo.
        if (av.tipo == "apk" && av.version <= Actualizador.VERSION_INSTALADA) { mostrarSiguiente(); return }
        mostrando = true
        sonar()
        val b = AlertDialog.Builder(a).setTitle(av.titulo).setMessage(av.cuerpo.ifEmpty { null })
            .setOnDismissListener(alCerrarDialogo)
        if (av.tipo == "apk" && av.version > Actualizador.VERSION_INSTALADA)
            b.setPositiveButton("Actualizar") { _, _ -> Actualizador.descargarEInstalar(a) }
                .setNeutralButton("Omitir") { _, _ -> Actualizador.omitir(a, av.version) }
                .setNegativeButton("Aceptar", null)
        else b.setPositiveButton("Aceptar", null)
        b.show()
    }

    /**
     * Un aviso que llegó por notificación: se pone al principio de la cola, salvo que ya esté
     * (mismo id distinto de 0), y compite por el diálogo por turnos.
     */
    fun desdeNotificacion(aviso: Aviso) {
        principal.post {
            // Id 0 means no id, so those avisos are never deduplicated.
            if (cola.none { it.id == aviso.id && aviso.id != 0L }) cola.addFirst(aviso)
            mostrarSiguiente()
        }
    }

    /** Al cerrar un diálogo, el siguiente de la cola. */
    private val alCerrarDialogo = DialogInterface.OnDismissListener {
        mostrando = false; principal.postDelayed({ mostrarSiguiente() }, 300)
    }

    /** Recordatorios vencidos que esperan su diálogo. */
    private val recordatorios = ArrayDeque<Recordatorio>()

    /** Con la app a la vista, los recordatorios vencidos se muestran como diálogo, por turnos. */
    fun revisarRecordatorios() {
        principal.post {
            recordatorios.addAll(Recordatorios.vencidos())
            mostrarSiguiente()
        }
    }

    private fun mostrarRecordatorio(a: Activity, r: Recordatorio) {
        mostrando = true
        sonar()
        AlertDialog.Builder(a).setTitle("Está por empezar: ${r.titulo}").setMessage("En ${r.canalNombre}.")
            .setOnDismissListener(alCerrarDialogo)
            .setPositiveButton("Ver canal") { _, _ -> a.startActivity(Intent(a, MainActivity::class.java).putExtra("ver", r.canalId)) }
            .setNegativeButton("Cerrar", null)
            .show()
    }

    private fun sonar() = runCatching {
        val t = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
        t.startTone(ToneGenerator.TONE_PROP_BEEP2, 300)
        // Released at 600 ms, twice the tone length, so the beep finishes first.
        principal.postDelayed({ t.release() }, 600)
    }

    /** Pide el token de FCM de este TV; `null` si no se pudo obtener. */
    fun pedirTokenFirebase(ctx: Context, alObtener: (String?) -> Unit) {
        try {
            // Si Firebase no se inicializó solo, se inicializa acá.
            if (FirebaseApp.getApps(ctx).isEmpty()) FirebaseApp.initializeApp(ctx)
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { alObtener(it) }
                .addOnFailureListener { alObtener(null) }
        } catch (_: Exception) { alObtener(null) }
    }
}
