package ar.com.prirario.tv.datos

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * Qué perfil está usando esta cuenta ahora mismo.
 *
 * Hasta [MAXIMO] perfiles. La app solo pregunta "¿quién eres hoy?" cuando hay más de
 * uno: con uno solo entrás directo y ese ya viene elegido.
 */
object Perfiles {
    const val MAXIMO = 5

    /** Guarda la lista y el perfil elegido de cada usuario. */
    private var prefs: SharedPreferences? = null

    /** Clave por usuario: cada cuenta recuerda su propio perfil elegido. */
    private fun clave() = "elegido_" + Sesion.usuario?.usuario

    fun iniciar(contexto: Context) {
        // Runs only once; later calls do not reread the prefs.
        if (prefs != null) return
        prefs = contexto.applicationContext.getSharedPreferences("perfiles", Context.MODE_PRIVATE)
        // The key depends on Sesion.usuario, so this reads the choice saved for whoever is logged
        // in at this moment.
        idActual = prefs!!.getLong(clave(), 0)
        // If the stored JSON is corrupt, it is ignored and lista stays empty.
        prefs!!.getString("lista_" + Sesion.usuario?.usuario, null)?.let { runCatching { lista = leer(JSONArray(it)) } }
        // Only a single profile is chosen automatically; with several, actual stays null and the
        // user gets asked.
        actual = lista.singleOrNull()
    }

    @Volatile var idActual: Long = 0L
        private set

    var lista by mutableStateOf<List<Perfil>>(emptyList())
        private set

    /** Arma los perfiles desde el JSON; un color inválido cae en el azul por defecto. */
    fun leer(a: JSONArray): List<Perfil> = (0 until a.length()).map {
        val o = a.getJSONObject(it)
        Perfil(
            id = o.optLong("id"),
            nombre = o.optString("nombre"),
            color = runCatching { Color.parseColor(o.optString("color")) }.getOrDefault(0xFF2F6FE4.toInt()),
            infantil = o.optBoolean("infantil"),
            avatar = o.optString("avatar").takeIf { a -> a != "null" } ?: "",
            foto = o.optString("foto").takeIf { f -> f != "null" && f.startsWith("http") } ?: "",
        )
    }

    /**
     * Del servidor. Se acepta si la lista se leyó del todo; si no, no se toca nada.
     * La lista se prueba antes de guardarla.
     */
    fun fijar(perfiles: JSONArray?, delPedido: JSONObject?) {
        if (perfiles == null) return   // un error no nos cambia los perfiles de mano
        val nuevos = runCatching { leer(perfiles) }.getOrNull() ?: return   // mal leídos tampoco
        lista = nuevos
        // The raw array is saved so that iniciar can rebuild the list with leer on the next start.
        prefs?.edit()?.putString("lista_" + Sesion.usuario?.usuario, perfiles.toString())?.apply()

        // The id sent with the request takes priority over the remembered one.
        val id = delPedido?.optLong("id") ?: idActual
        if (nuevos.any { it.id == id }) {
            // With several profiles and nothing chosen yet, nothing is picked here and the user is
            // still asked.
            if (actual == null && nuevos.size != 1) return
            elegir(nuevos.first { it.id == id })
            return
        }
        // This also saves 0, so the stale id is not restored on the next start.
        elegir(null)   // el elegido ya no está en la lista
    }

    /** El perfil elegido ahora. */
    var actual by mutableStateOf<Perfil?>(null)
        private set

    fun elegir(p: Perfil?) {
        actual = p
        idActual = p?.id ?: 0
        prefs?.edit()?.putLong(clave(), idActual)?.apply()
    }

    /** Es el caso que se pregunta: hay donde elegir y todavía no se eligió. */
    val hayQuePreguntar: Boolean
        get() = lista.size > 1 && actual == null

    /**
     * Prefs are left alone, so the saved choice survives logout and alIngresar restores it.
     */
    fun alCerrarSesion() { lista = emptyList(); actual = null; idActual = 0 }

    /** Al entrar un usuario: se repone el id que había elegido la última vez y el actual queda sin elegir. */
    fun alIngresar() {
        idActual = prefs?.getLong(clave(), 0) ?: 0
        actual = null
    }

    /** Colores de perfil, en hex. */
    val COLORES = listOf("#2F6FE4", "#2BB673", "#E8B321", "#F2711C", "#7C4DDB", "#D63A9E", "#1FA2C9", "#8A97A6")

    /** Avatares por categoría. */
    var avatares by mutableStateOf<List<Pair<String, List<String>>>>(emptyList())
        private set

    fun fijarAvatares(a: JSONArray?) {
        a ?: return
        // A category without an "avatares" array gets an empty list.
        avatares = (0 until a.length()).map { i -> a.getJSONObject(i).optString("categoria") to (a.getJSONObject(i).optJSONArray("avatares")?.let { arr -> (0 until arr.length()).map { j -> arr.getString(j) } } ?: emptyList()) }
    }
}
