package ar.com.prirario.tv.datos

import ar.com.prirario.tv.BuildConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/** Cliente HTTP de la API JSON del portal. */
object Portal {
    /**
     * La dirección sale del ajuste `portal` (propiedad del sistema), o de BuildConfig.PORTAL.
     * Trimming the slash makes base + ruta join with a single one.
     */
    val base: String get() = System.getProperty("portal", BuildConfig.PORTAL).trimEnd('/')

    fun ingresar(usuario: String, clave: String, modelo: String): JSONObject =
        pedir("POST", "/api/ingresar", JSONObject()
            .put("usuario", usuario)
            .put("clave", clave)
            .put("modelo", modelo)
            .put("apk_version", BuildConfig.VERSION_CODE))

    fun canales(): JSONObject = pedir("GET", "/api/canales")
    fun guia(): JSONObject = pedir("GET", "/api/guia")

    fun viendo(canalId: String, equipo: String, arranqueMs: Long? = null, cortes: Int = 0, cortesMs: Long = 0) {
        // A non-numeric canalId throws NumberFormatException before any request is made.
        pedir("POST", "/api/viendo", JSONObject()
            .put("canal_id", canalId.toLong()).put("equipo", equipo)
            .put("arranque_ms", arranqueMs ?: JSONObject.NULL).put("cortes", cortes).put("cortes_ms", cortesMs))
    }

    /** Nombre de este equipo, como lo ve el portal. */
    fun equipo(): String = Equipo.modelo()

    fun dejoDeVer() = runCatching { pedir("POST", "/api/viendo/fin") }

    /** true = PIN correcto; false = PIN incorrecto (no es un error). */
    fun verificarPin(pin: String): Boolean = try {
        pedir("POST", "/api/parental/verificar", JSONObject().put("pin", pin))
        true
    } catch (e: ErrorPortal) {
        // Only 422 means a wrong PIN; every other portal error still propagates.
        if (e.codigo == 422) false else throw e
    }

    /** pinActual null = crear por primera vez. pinNuevo null = NO tocar el código. */
    fun guardarParental(pinActual: String?, pinNuevo: String?, grupos: List<String>): JSONObject =
        pedir("POST", "/api/parental", JSONObject()
            .put("pin_actual", pinActual ?: JSONObject.NULL)
            .also { if (pinNuevo != null) it.put("pin_nuevo", pinNuevo) }
            .put("grupos", JSONArray(grupos)))

    fun error(datos: JSONObject) { pedir("POST", "/api/errores", datos) }

    /** Se pide sin token de sesión. */
    fun novedades(): JSONObject = pedir("GET", "/api/novedades", token = null)

    /** Marca/quita el favorito real del canal. true = quedó marcado. */
    fun favorito(canalId: String): Boolean =
        pedir("POST", "/api/favoritos/$canalId").optBoolean("favorito")

    fun dispositivo(fcm: String?, modelo: String) {
        pedir("POST", "/api/dispositivo", JSONObject()
            .put("fcm_token", fcm ?: JSONObject.NULL)
            .put("apk_version", BuildConfig.VERSION_CODE)
            .put("modelo", modelo))
    }

    /** Avisos publicados después de `desde`. Devuelve la
     *  marca nueva (`ultimo`) para avanzar el cursor. */
    fun avisos(desde: Long): Pair<Long, List<Aviso>> {
        val r = pedir("GET", "/api/avisos?desde=$desde")
        val arr = r.optJSONArray("avisos")
        val out = (0 until (arr?.length() ?: 0)).map {
            // Only reached when arr is not null, because the range is empty otherwise.
            val o = arr!!.getJSONObject(it)
            // A missing id throws and fails the whole call.
            Aviso(o.getLong("id"), o.optString("titulo"), o.optString("cuerpo"),
                o.optString("tipo", "aviso"), o.optInt("version"))
        }
        // Without ultimo the cursor stays where it is, but never below 0: desde -5 gives 0.
        return r.optLong("ultimo", maxOf(desde, 0L)) to out
    }

    /** Avisa al portal el cierre de sesión del token dado. */
    fun salir(token: String? = Sesion.token) = runCatching {
        pedir("POST", "/api/salir", token = token)
    }

    private fun pedir(
        metodo: String,
        ruta: String,
        cuerpo: JSONObject? = null,
        token: String? = Sesion.token,
    ): JSONObject {
        val conn = (URL(base + ruta).openConnection() as HttpURLConnection).apply {
            requestMethod = metodo
            connectTimeout = 10_000
            readTimeout = 30_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", Red.USER_AGENT)
            // A null token sends no Authorization header.
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
            if (cuerpo != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        try {
            cuerpo?.let { b ->
                conn.outputStream.use { it.write(b.toString().toByteArray()) }
            }
            val codigo = try {
                // Reading responseCode is what sends the request, so connection failures surface
                // here.
                conn.responseCode
            } catch (e: IOException) {
                // Mensaje corto: el detalle real queda en la causa.
                throw IOException(
                    "No hay conexión con el portal (${URL(base).host})", e)
            }
            val texto = (if (codigo in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (codigo !in 200..299) {
                // Los errores del portal traen JSON {message}.
                val msg = runCatching { JSONObject(texto).optString("message") }.getOrNull()
                    .orEmpty()
                throw ErrorPortal(codigo, msg.ifEmpty { "El portal respondió HTTP $codigo" })
            }
            // An empty body becomes {}, so the callers' opt reads get their defaults.
            return if (texto.isBlank()) JSONObject() else JSONObject(texto)
        } finally {
            // Runs even when an exception is thrown.
            conn.disconnect()
        }
    }
}
