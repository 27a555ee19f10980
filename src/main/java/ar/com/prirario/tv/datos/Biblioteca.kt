package ar.com.prirario.tv.datos

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fuente única de canales, guía, favoritos y control parental para toda la app.
 *
 * Se puebla desde `Portal.canales()`.
 * Cache en disco para ver la última lista aunque no haya red.
 */
class Biblioteca private constructor(contexto: Context) {

    private val prefs = contexto.getSharedPreferences("biblioteca", Context.MODE_PRIVATE)
    private val cache = File(contexto.filesDir, "canales.json")

    private val _fuentes = MutableStateFlow<List<Fuente>>(emptyList())
    val fuentes: StateFlow<List<Fuente>> = _fuentes

    private val _canales = MutableStateFlow<Map<String, List<Canal>>>(emptyMap()) // por fuente
    val canales: StateFlow<Map<String, List<Canal>>> = _canales

    private val _guia = MutableStateFlow<Map<String, List<Programa>>>(emptyMap()) // por canal
    val guia: StateFlow<Map<String, List<Programa>>> = _guia

    private val _favoritos = MutableStateFlow<Set<String>>(emptySet())
    val favoritos: StateFlow<Set<String>> = _favoritos

    private val _parental = MutableStateFlow(false to emptyList<String>()) // activo + grupos bloqueados
    val parental: StateFlow<Pair<Boolean, List<String>>> = _parental

    /** Grupos destrabados con PIN en la sesión actual. */
    private val _desbloqueados = mutableSetOf<String>()
    /**
     * This is a live read-only view of the set, not a copy.
     */
    val desbloqueados: Set<String> get() = _desbloqueados

    /** ¿Este canal pide PIN? */
    fun pidePin(canal: Canal): Boolean =
        _parental.value.first &&
        canal.grupo in _parental.value.second &&
        canal.grupo !in _desbloqueados

    /** Destraba el grupo del canal hasta que se cierre la sesión. */
    fun desbloquear(grupo: String) { _desbloqueados += grupo }

    fun fijarParental(pa: JSONObject?) {
        val grupos = pa?.optJSONArray("grupos")?.let { arr -> (0 until arr.length()).map { arr.getString(it) } } ?: emptyList()
        // When "activo" is missing or there is no object, parental control is off.
        _parental.value = (pa?.optBoolean("activo") == true) to grupos
    }

    /** Último usuario recordado. */
    var usuarioRecordado: String
        get() = prefs.getString("usuario", "") ?: ""
        set(valor) = prefs.edit().putString("usuario", valor).apply()

    private val _cargando = MutableStateFlow(false)
    val cargando: StateFlow<Boolean> = _cargando

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    fun todos(): List<Canal> =
        _fuentes.value.flatMap { _canales.value[it.id].orEmpty() }

    /** Último canal por usuario (recordado entre sesiones). */
    var ultimoCanal: String?
        get() = prefs.getString("ultimo_canal_${Sesion.usuario?.usuario}", null)
        set(value) = prefs.edit().putString("ultimo_canal_${Sesion.usuario?.usuario}", value).apply()

    /** Cuándo se vio por última vez [ultimoCanal] (epoch ms), por usuario. */
    var ultimoCanalCuando: Long
        get() = prefs.getLong("ultimo_canal_cuando_${Sesion.usuario?.usuario}", 0L)
        set(value) = prefs.edit().putLong("ultimo_canal_cuando_${Sesion.usuario?.usuario}", value).apply()

    /** Lectura rápida desde el cache, solo si pertenece al usuario de la sesión actual. */
    fun cargarCache(): Boolean = runCatching {
        val json = JSONObject(cache.readText())
        // A cache saved for another user is ignored, so one account's channels are never shown to
        // another.
        if (json.optJSONObject("usuario")?.optString("usuario") != Sesion.usuario?.usuario) return false
        cargar(json, guardar = false)
        true
    }.getOrDefault(false)

    @Throws(JSONException::class)
    fun cargar(j: JSONObject, guardar: Boolean = true) {
        if (guardar) runCatching {
            // This edits the caller's JSONObject in place, so the token is gone from it after the
            // call, not just from the file. Write failures are swallowed so that loading still
            // goes ahead.
            j.remove("token")   // el JWT nunca va a disco
            cache.writeText(j.toString())
        }
        val fuentesNuevas = j.optJSONArray("fuentes").objetos().map { f ->
            Fuente(f.getString("id"), f.optString("nombre"), f.optString("epg"))
        }

        val canalesNuevos = j.optJSONArray("canales").objetos().map { c ->
            Canal(
                id = c.getString("id"),
                fuenteId = c.getString("fuente_id"),
                numero = c.optInt("numero"),
                nombre = c.optString("nombre"),
                url = c.optString("url"),
                grupo = c.optString("grupo"),
                logo = c.optString("logo"),
                tvgId = c.optString("tvg_id"),
                userAgent = c.optString("user_agent"),
                referer = c.optString("referer"),
                dvr = c.optBoolean("dvr"),
                dvrDesde = c.optLong("dvr_desde"),
                dvrVentana = c.optLong("dvr_ventana"),
                dvrBase = c.optString("dvr_base"),
            )
        }

        // Ids are turned into strings, so numeric ids still match the string Canal.id.
        val favoritosNuevos = j.optJSONArray("favoritos")
            ?.let { arr -> (0 until arr.length()).map { arr.get(it).toString() }.toSet() }
            ?: emptySet()
        _fuentes.value = fuentesNuevas
        _canales.value = canalesNuevos.groupBy { it.fuenteId }
        _favoritos.value = favoritosNuevos
        fijarParental(j.optJSONObject("parental"))
        // Identidad de marca: que el nombre/logo de la app tome el del tenant.
        Marca.fijar(j.optJSONObject("marca"))
        // The error is cleared only after every state has been published. A JSONException above
        // leaves the previous error in place.
        _error.value = null
    }

    /**
     * Limpia la copia local de la biblioteca (cache en disco, desbloqueos y datos en memoria).
     */
    fun vaciar() {
        cache.delete()
        _desbloqueados.clear()
        _parental.value = false to emptyList()
        _fuentes.value = emptyList()
        _canales.value = emptyMap()
        _favoritos.value = emptySet()
        _guia.value = emptyMap()
    }

    /**
     * Refresca desde el portal y luego descarga la guía.
     * Si falla, queda lo último cargado y se publica el error.
     */
    @Throws(ErrorPortal::class)
    suspend fun actualizar() {
        _cargando.value = true
        try {
            val json = withContext(Dispatchers.IO) { Portal.canales() }
            cargar(json)
            // The guide's Result is ignored here, so a guide failure leaves the new channels
            // loaded and does not set an error.
            cargarGuias()
        } catch (e: ErrorPortal) {
            // Only 401 is rethrown. The finally block still resets the loading flag.
            if (e.codigo == 401) throw e   // sesión vencida: lo maneja quien llama
            _error.value = e.message
        } catch (e: Exception) {
            _error.value = e.message ?: e.javaClass.simpleName
        } finally {
            _cargando.value = false
        }
    }

    /** Marca/desmarca favorito y avisa al backend (que es la fuente de verdad). */
    suspend fun alternarFavorito(canalId: String) {
        val antes = _favoritos.value
        _favoritos.update { if (canalId in it) it - canalId else it + canalId }   // optimista
        try {
            val ahora = withContext(Dispatchers.IO) { Portal.favorito(canalId) }
            // The server's answer decides the final state, whatever the optimistic toggle guessed.
            _favoritos.update { if (ahora) it + canalId else it - canalId }
        } catch (e: Exception) {
            // Any failure restores the set as it was before the toggle.
            _favoritos.value = antes
            _error.value = "No se pudo guardar el favorito: ${e.message}"
        }
    }

    /** Programas de un canal según la guía. */
    fun programasDe(
        canal: Canal,
        guia: Map<String, List<Programa>> = _guia.value
    ): List<Programa>? = guia[canal.id]

    /**
     * Descarga la guía y la guarda por id de canal. Los errores quedan en el resultado.
     */
    suspend fun cargarGuias(): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val json = Portal.guia()
                val por = mutableMapOf<String, List<Programa>>()
                for (k in json.keys()) {
                    val arr = json.getJSONArray(k)
                    por[k] = (0 until arr.length()).map { i ->
                        val p = arr.getJSONArray(i)
                        // Each entry is an array of two longs and two optional strings. Missing
                        // strings become "".
                        Programa(p.getLong(0), p.getLong(1), p.optString(2), p.optString(3))
                    }
                }
                // The whole map is replaced, so channels missing from the new guide lose their
                // programs. On failure the previous guide stays.
                _guia.value = por
            }
            // Si falla la guía NO se rompe nada: los canales siguen andando sin EPG.
        }

    companion object {
        @Volatile private var instancia: Biblioteca? = null
        fun de(contexto: Context): Biblioteca =
            instancia ?: synchronized(this) {
                // Double-checked locking on a volatile field. applicationContext keeps the
                // singleton from holding an Activity.
                instancia ?: Biblioteca(contexto.applicationContext).also { instancia = it }
            }
    }
}


/** Los objetos del arreglo, en orden; vacío si el arreglo es null. */
internal fun JSONArray?.objetos(): List<JSONObject> {
    if (this == null) return emptyList()
    // getJSONObject throws JSONException when an element is not an object.
    return (0 until length()).map { getJSONObject(it) }
}
