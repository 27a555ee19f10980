/*
 * Keeps the portal token and user in memory and mirrors them to the "sesion" SharedPreferences.
 * Until iniciar sets prefs, abrir and cerrar change only memory and persist nothing. cerrar clears
 * the session and, unless avisarAlPortal is false, tells the portal on a new thread.
 */
package ar.com.prirario.tv.datos

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/** Sesión del usuario del portal: el token de acceso y la identidad del usuario. */
object Sesion {
    private var prefs: SharedPreferences? = null
    /**
     * Volatile, so a token set by abrir or cerrar is seen by threads reading activa.
     */
    @Volatile var token: String? = null
        private set
    var usuario: Usuario? = null
        private set

    val activa: Boolean get() = token != null

    /** Carga la sesión guardada, si la hay (idempotente). */
    fun iniciar(contexto: Context) {
        Marca.iniciar(contexto)
        // Marca.iniciar runs on every call; only loading prefs happens once.
        if (prefs != null) return
        prefs = contexto.applicationContext.getSharedPreferences("sesion", Context.MODE_PRIVATE)
        val p = prefs!!
        token = p.getString("token", null)
        usuario = p.getString("usuario", null)?.let {
            Usuario(p.getString("nombre", "") ?: "", it, p.getString("rol", "") ?: "")
        }
    }

    fun abrir(token: String, usuario: Usuario) {
        this.token = token; this.usuario = usuario
        prefs?.edit {
            putString("token", token); putString("usuario", usuario.usuario)
            putString("nombre", usuario.nombre); putString("rol", usuario.rol)
        }
    }

    fun cerrar(avisarAlPortal: Boolean = true) {
        val t = token
        token = null; usuario = null
        // The "usuario" key stays, so a later iniciar rebuilds a Usuario with no token.
        prefs?.edit { remove("token"); remove("nombre"); remove("rol") }
        if (t != null && avisarAlPortal) Thread { Portal.salir(t) }.start()
    }
}
