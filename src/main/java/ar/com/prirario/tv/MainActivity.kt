/*
 * Hosts the whole app in one Compose tree that shows the login screen, the home screen or the
 * guide, chosen by three observable state fields. A fresh launch loads the cached library,
 * refreshes it and handles what the launching intent asks for: a notification notice, a channel to
 * play or opening the guide. Later intents go through onNewIntent the same way. Login runs
 * Portal.ingresar off the main thread, opens the Sesion and loads the library. A rejected refresh
 * or an expired session leads to salir, which flips the UI back to login.
 */
package ar.com.prirario.tv

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import ar.com.prirario.tv.datos.Aviso
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.ErrorPortal
import ar.com.prirario.tv.datos.ListaEnReproduccion
import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.datos.Sesion
import ar.com.prirario.tv.datos.Usuario
import ar.com.prirario.tv.reproductor.ReproductorActivity
import ar.com.prirario.tv.servicio.Actualizador
import ar.com.prirario.tv.servicio.Avisos
import ar.com.prirario.tv.servicio.Cierres
import ar.com.prirario.tv.servicio.InicioTv
import ar.com.prirario.tv.servicio.Notificaciones
import ar.com.prirario.tv.ui.PantallaGuia
import ar.com.prirario.tv.ui.PantallaIngreso
import ar.com.prirario.tv.ui.PantallaInicio
import ar.com.prirario.tv.ui.TemaLayerOne
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    /**
     * Assigned first thing in onCreate, before setContent and every callback that reads it.
     */
    private lateinit var biblioteca: Biblioteca

    /**
     * Flipping this recomposes the tree between login and the signed-in screens. It becomes true
     * only after a successful login or an active session at creation, and salir sets it back to
     * false.
     */
    private var conSesion by mutableStateOf(false)
    /**
     * Message for the login screen; null shows none, and a successful login clears it.
     */
    private var motivoIngreso by mutableStateOf<String?>(null)
    /**
     * Survives recreation through the "guia" key written in onSaveInstanceState.
     */
    private var enGuia by mutableStateOf(false)

    companion object {
        const val GUIA = "guia" // extra "abrir" que pide abrir en la guía
        const val INICIO = "inicio" // volver al inicio
        const val ABRIR = "abrir"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        biblioteca = Biblioteca.de(this)
        Sesion.iniciar(this)
        Cierres.enviarPendientes(this) // los cierres por error que hayan quedado sin enviar

        conSesion = Sesion.activa
        // With a saved bundle its stored value wins and the intent is ignored. On a fresh start
        // the guide opens only if extra ABRIR equals GUIA.
        enGuia = savedInstanceState?.getBoolean("guia")
            ?: (intent?.getStringExtra(ABRIR) == GUIA)
        // Only on first creation, so recreating the activity does not replay the notice or channel
        // request.
        if (savedInstanceState == null) avisoDeNotificacion(intent)
        // Cached data first, then a network refresh. primeraVez false skips the forced update
        // check and guide loading that a fresh login does.
        if (conSesion && savedInstanceState == null) {
            biblioteca.cargarCache()
            actualizar()
            despuesDeIngresar(false)
            canalPedido(intent)
        }

        setContent {
            TemaLayerOne {
                Box(Modifier
                    .fillMaxSize()
                    .safeDrawingPadding()) { // no esconder los controles tras la barra de navegación
                    if (!conSesion) {
                        PantallaIngreso(
                            usuarioSugerido = biblioteca.usuarioRecordado,
                            motivo = motivoIngreso,
                            alIngresar = ::ingresar,
                        )
                    } else {
                        // Atrás vuelve del recuadro de la guía al inicio (no sale de la app).
                        BackHandler(enabled = enGuia) { enGuia = false }
                        if (enGuia) {
                            PantallaGuia(
                                biblioteca = biblioteca,
                                alElegirCanal = ::abrirCanal,
                                alVolver = { enGuia = false },
                            )
                        } else {
                            PantallaInicio(
                                biblioteca = biblioteca,
                                alElegirCanal = ::abrirCanal,
                                alAbrirGuia = { enGuia = true },
                                alActualizar = ::actualizar,
                                alSalir = { salir(null) },
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The full list goes through the shared ListaEnReproduccion holder and only the channel id
     * goes in the extra, so the holder must be set before starting.
     */
    private fun abrirCanal(canal: Canal, canales: List<Canal>) {
        ListaEnReproduccion.canales = canales
        startActivity(
            Intent(this, ReproductorActivity::class.java)
                .putExtra("canal", canal.id)
        )
    }

    /**
     * Canal pedido desde afuera: un recordatorio (extra "ver") o la fila de inicio de la TV
     * (`layeronetv://canal/<id>`). Un canal con control parental no se abre así.
     */
    private fun canalPedido(intent: Intent) {
        val enlace = intent.data?.takeIf { it.scheme == InicioTv.ESQUEMA && it.host == "canal" }
        val id = intent.getStringExtra("ver") ?: enlace?.lastPathSegment ?: return
        // Both sources are consumed even without a session, so the same intent cannot reopen the
        // channel later.
        intent.removeExtra("ver")
        intent.data = null
        if (!conSesion) return
        val todos = biblioteca.todos()
        // An unknown id is ignored silently, and a channel that asks for a PIN is not opened.
        val canal = todos.firstOrNull { it.id == id } ?: return
        if (!biblioteca.pidePin(canal)) abrirCanal(canal, todos)
    }

    /** Aviso que abrió la app desde una notificación. */
    private fun avisoDeNotificacion(intent: Intent?) {
        val json = intent?.getStringExtra(Notificaciones.EXTRA_AVISO) ?: return
        intent.removeExtra(Notificaciones.EXTRA_AVISO)
        // Malformed JSON drops the notice. Missing fields default to id 0, empty strings, tipo
        // "aviso" and version 0.
        val o = runCatching { JSONObject(json) }.getOrNull() ?: return
        val aviso = Aviso(o.optLong("id"), o.optString("titulo"), o.optString("cuerpo"),
            o.optString("tipo", "aviso"), o.optInt("version"))
        Avisos.desdeNotificacion(aviso)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        avisoDeNotificacion(intent)
        canalPedido(intent)
        // Any other value, or no extra, leaves the current screen as is.
        when (intent.getStringExtra(ABRIR)) {
            GUIA -> enGuia = true
            INICIO -> enGuia = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("guia", enGuia)
    }

    override fun onStart() {
        super.onStart()
        // The session may have ended while the activity was stopped; salir(null) returns to login
        // with no message.
        if (conSesion && !Sesion.activa) salir(null)
        if (conSesion) {
            Avisos.empezar(this)
            Actualizador.revisar(this)
        }
    }

    override fun onStop() {
        // Runs on every stop, while onStart restarts the notices only when signed in.
        Avisos.detener(this)
        super.onStop()
    }

    /**
     * The result goes to alTerminar: null on success, otherwise the message to show.
     */
    private fun ingresar(usuario: String, clave: String, alTerminar: (String?) -> Unit) {
        lifecycleScope.launch {
            try {
                val datos = withContext(Dispatchers.IO) {
                    Portal.ingresar(usuario, clave, Build.MODEL)
                }
                // A response without a "usuario" object or "token" string throws JSONException,
                // which the generic catch reports.
                val u = datos.getJSONObject("usuario")
                Sesion.abrir(
                    token = datos.getString("token"),
                    usuario = Usuario(
                        nombre = u.optString("nombre"),
                        usuario = u.optString("usuario"),
                        rol = u.optString("rol"),
                    ),
                )
                // The session opens before the library loads, and conSesion turns true only after
                // both, so the home screen never sees an empty library from this path.
                biblioteca.usuarioRecordado = usuario
                biblioteca.cargar(datos)
                motivoIngreso = null
                conSesion = true
                alTerminar(null)
                despuesDeIngresar(primeraVez = true)
            } catch (e: ErrorPortal) { // mensaje del portal
                alTerminar(e.message)
            } catch (e: Exception) {
                // An ErrorPortal passes its own message; any other failure falls back to this text
                // when it has none.
                alTerminar(e.message ?: "No se pudo ingresar")
            }
        }
    }

    /**
     * La primera vez empieza los avisos, revisa si hay una versión nueva y carga las guías en
     * segundo plano. Siempre pide el permiso de notificaciones (Android 13 o superior) y
     * registra el dispositivo en el portal con su token de Firebase.
     */
    private fun despuesDeIngresar(primeraVez: Boolean) {
        if (primeraVez) {
            Avisos.empezar(this)
            Actualizador.revisar(this, forzar = true)
            lifecycleScope.launch { biblioteca.cargarGuias() }
        }
        // Checked on every call, so the prompt returns at each launch until the permission is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        Avisos.pedirTokenFirebase(this) { token ->
            lifecycleScope.launch(Dispatchers.IO) {
                // Registration failures are swallowed; the token is sent again on the next call.
                runCatching { Portal.dispositivo(token, Build.MODEL) }
            }
        }
    }

    /**
     * Actualiza la biblioteca; si el portal la rechaza, cierra la sesión mostrando el motivo.
     */
    private fun actualizar() {
        lifecycleScope.launch {
            try {
                biblioteca.actualizar()
            } catch (e: ErrorPortal) {
                // "Unauthenticated." in any case, or a null message, becomes the seven-day text;
                // any other portal message is shown as is.
                val motivo = e.message?.takeIf { !it.equals("Unauthenticated.", ignoreCase = true) }
                    ?: "Pasaron más de 7 días sin usar la app: ingresá de nuevo."
                // The portal already rejected the session, so it is not told again.
                salir(motivo, avisarAlPortal = false)
            }
        }
    }

    /**
     * Cierra la sesión y vuelve a la pantalla de ingreso con el motivo dado.
     */
    private fun salir(motivo: String?, avisarAlPortal: Boolean = true) {
        // The UI state flips last, after the session, notices and library are cleared, so the
        // login screen shows with the given reason.
        Sesion.cerrar(avisarAlPortal)
        Avisos.alCerrarSesion()
        biblioteca.vaciar()
        motivoIngreso = motivo
        conSesion = false
    }
}
