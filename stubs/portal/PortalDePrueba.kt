/*
 * Stand-in for the TV portal, the service's server that datos/Portal.kt talks to (not available
 * here). A small working server written from the app's callers only (Portal, Biblioteca.cargar and
 * cargarGuias, Avisos, Actualizador, Latido, Cierres), with real behaviour over the data in
 * stubs/portal/portal.json: accounts and the tokens made at sign-in, favourites, the parental PIN
 * and groups, the notices cursor, heartbeats per account and device, devices, crash reports, the
 * published app version, and each channel's stream. It starts in-process on a free loopback port.
 */
package stubs.portal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

class PortalDePrueba(datos: File = File("stubs/portal/portal.json")) : AutoCloseable {

    class Cuenta(
        val usuario: String, val clave: String, val nombre: String, val rol: String,
        val fuentes: List<String>, val favoritos: MutableSet<String>,
        var pin: String?, var grupos: List<String>,
    )

    /** Un pedido de video: ruta, user-agent y referer con que llegó. */
    data class Pedido(val ruta: String, val agente: String?, val referer: String?)

    /** El último latido de una cuenta. */
    data class Viendo(val equipo: String, val canal: Long, val cuando: Long)

    private val d = JSONObject(datos.readText())
    private val servidor = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val base = "http://127.0.0.1:${servidor.address.port}"

    val cuentas: Map<String, Cuenta> = objetos(d.getJSONArray("cuentas")).associate { c ->
        val pa = c.optJSONObject("parental")
        c.getString("usuario") to Cuenta(
            c.getString("usuario"), c.getString("clave"), c.optString("nombre"), c.optString("rol"),
            textos(c.optJSONArray("fuentes")), textos(c.optJSONArray("favoritos")).toMutableSet(),
            pa?.optString("pin")?.ifEmpty { null }, textos(pa?.optJSONArray("grupos")),
        )
    }
    private val tokens = ConcurrentHashMap<String, String>()
    val avisos = CopyOnWriteArrayList(objetos(d.optJSONArray("avisos")))
    @Volatile var versionPublicada = d.optInt("version_publicada")
    val errores = CopyOnWriteArrayList<JSONObject>()
    val dispositivos = ConcurrentHashMap<String, MutableList<JSONObject>>()
    val viendo = ConcurrentHashMap<String, Viendo>()
    val latidos = CopyOnWriteArrayList<JSONObject>()
    val pedidos = CopyOnWriteArrayList<Pedido>()
    /** Los pedidos a la API, como "POST /api/salir". */
    val llamadas = CopyOnWriteArrayList<String>()

    init {
        servidor.executor = Executors.newCachedThreadPool()
        servidor.createContext("/") { x -> runCatching { atender(x) }.onFailure { responder(x, 500, JSONObject().put("message", it.toString())) } }
        servidor.start()
    }

    override fun close() = servidor.stop(0)

    /** Publica un aviso nuevo; devuelve su id. */
    fun publicarAviso(titulo: String, cuerpo: String, tipo: String = "aviso", version: Int = 0): Long {
        val id = (avisos.maxOfOrNull { it.getLong("id") } ?: 0L) + 1
        avisos += JSONObject().put("id", id).put("titulo", titulo).put("cuerpo", cuerpo).put("tipo", tipo).put("version", version)
        return id
    }

    /** Da de baja los tokens de la cuenta, como cuando vence la sesión. */
    fun olvidarTokens(usuario: String) { tokens.values.removeAll { it == usuario } }

    fun tokenValido(token: String) = tokens.containsKey(token)

    /** Un latido de la cuenta desde otro equipo. */
    fun verDesde(usuario: String, equipo: String, canal: Long) {
        viendo[usuario] = Viendo(equipo, canal, System.currentTimeMillis())
    }

    private fun atender(x: HttpExchange) {
        val ruta = x.requestURI.path
        val metodo = x.requestMethod
        if (ruta.startsWith("/api/")) llamadas += "$metodo $ruta"
        val consulta = x.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        when {
            ruta.startsWith("/vivo/") || ruta.startsWith("/dvr/") -> return video(x, ruta)
            ruta == "/instalar/apk.json" -> return responder(x, 200, JSONObject().put("version", versionPublicada))
            ruta == "/instalar/layerone-tv.apk" -> return responder(x, 200, apk(), "application/vnd.android.package-archive")
            ruta == "/api/novedades" -> return responder(x, 200, JSONObject().put("novedades", d.optJSONArray("novedades") ?: JSONArray()))
            ruta == "/api/ingresar" && metodo == "POST" -> return ingresar(x, cuerpo(x))
            ruta == "/api/errores" && metodo == "POST" -> { errores += cuerpo(x); return responder(x, 200, JSONObject()) }
        }
        val token = x.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ").orEmpty()
        val cuenta = tokens[token]?.let { cuentas[it] }
            ?: return responder(x, 401, JSONObject().put("message", "Unauthenticated."))
        val b = if (metodo == "POST") cuerpo(x) else JSONObject()
        when {
            ruta == "/api/canales" -> responder(x, 200, biblioteca(cuenta))
            ruta == "/api/guia" -> responder(x, 200, guia(cuenta))
            ruta == "/api/salir" -> {
                tokens.remove(token)
                responder(x, 200, JSONObject())
            }
            ruta.startsWith("/api/favoritos/") -> {
                val id = ruta.removePrefix("/api/favoritos/")
                if (canales(cuenta).none { it.getString("id") == id }) return responder(x, 404, JSONObject().put("message", "No existe ese canal."))
                if (!cuenta.favoritos.remove(id)) cuenta.favoritos += id
                responder(x, 200, JSONObject().put("favorito", id in cuenta.favoritos))
            }
            ruta == "/api/parental/verificar" ->
                if (cuenta.pin != null && b.optString("pin") == cuenta.pin) responder(x, 200, JSONObject())
                else responder(x, 422, JSONObject().put("message", "PIN incorrecto."))
            ruta == "/api/parental" -> parental(x, cuenta, b)
            ruta == "/api/dispositivo" -> {
                dispositivos.getOrPut(cuenta.usuario) { CopyOnWriteArrayList() } += b
                responder(x, 200, JSONObject())
            }
            ruta == "/api/avisos" -> {
                val desde = consulta["desde"]?.toLongOrNull() ?: -1
                val nuevos = avisos.filter { it.getLong("id") > desde }
                responder(x, 200, JSONObject().put("avisos", JSONArray(nuevos))
                    .put("ultimo", avisos.maxOfOrNull { it.getLong("id") } ?: maxOf(desde, 0)))
            }
            ruta == "/api/viendo" -> {
                val ahora = System.currentTimeMillis()
                val otro = viendo[cuenta.usuario]
                val equipo = b.optString("equipo")
                if (otro != null && otro.equipo != equipo && ahora - otro.cuando < 120_000)
                    return responder(x, 409, JSONObject().put("message", "Tu cuenta se está viendo en otro equipo (${otro.equipo})."))
                viendo[cuenta.usuario] = Viendo(equipo, b.optLong("canal_id"), ahora)
                latidos += b.put("usuario", cuenta.usuario)
                responder(x, 200, JSONObject())
            }
            ruta == "/api/viendo/fin" -> { viendo.remove(cuenta.usuario); responder(x, 200, JSONObject()) }
            else -> responder(x, 404, JSONObject().put("message", "No existe."))
        }
    }

    private fun ingresar(x: HttpExchange, b: JSONObject) {
        val cuenta = cuentas[b.optString("usuario")]
        if (cuenta == null || b.optString("clave").isEmpty() || b.optString("clave") != cuenta.clave)
            return responder(x, 422, JSONObject().put("message", "Usuario o contraseña incorrectos."))
        val token = UUID.randomUUID().toString()
        tokens[token] = cuenta.usuario
        responder(x, 200, biblioteca(cuenta).put("token", token))
    }

    private fun parental(x: HttpExchange, c: Cuenta, b: JSONObject) {
        val actual = if (b.isNull("pin_actual")) null else b.optString("pin_actual")
        val nuevo = if (b.has("pin_nuevo")) b.optString("pin_nuevo") else null
        val error = when {
            c.pin != null && actual != c.pin -> "El PIN actual no es correcto."
            c.pin == null && nuevo == null -> "Elegí un PIN de 4 números."
            nuevo != null && !nuevo.matches(Regex("\\d{4}")) -> "El PIN tiene que tener 4 números."
            else -> null
        }
        if (error != null) return responder(x, 422, JSONObject().put("message", error))
        if (nuevo != null) c.pin = nuevo
        c.grupos = textos(b.optJSONArray("grupos"))
        responder(x, 200, estadoParental(c))
    }

    private fun estadoParental(c: Cuenta) = JSONObject().put("activo", c.pin != null).put("grupos", JSONArray(c.grupos))

    private fun canales(c: Cuenta) = objetos(d.getJSONArray("canales")).filter { it.getString("fuente_id") in c.fuentes }
        .map { ch -> JSONObject(ch.toString().replace("{base}", base)) }

    private fun biblioteca(c: Cuenta) = JSONObject()
        .put("usuario", JSONObject().put("nombre", c.nombre).put("usuario", c.usuario).put("rol", c.rol))
        .put("fuentes", JSONArray(objetos(d.getJSONArray("fuentes")).filter { it.getString("id") in c.fuentes }))
        .put("canales", JSONArray(canales(c)))
        .put("favoritos", JSONArray(c.favoritos.toList()))
        .put("parental", estadoParental(c))
        .put("marca", d.optJSONObject("marca"))

    /** La programación de cada canal, repetida en ciclo desde 4 h antes de esta hora hasta 12 h después. */
    private fun guia(c: Cuenta): JSONObject {
        val prog = d.optJSONObject("programacion") ?: JSONObject()
        val desde = System.currentTimeMillis() / 3_600_000 * 3_600_000 - 4 * 3_600_000
        val out = JSONObject()
        for (canal in canales(c)) {
            val lista = objetos(prog.optJSONArray(canal.getString("id"))).ifEmpty { continue }
            val arr = JSONArray()
            var t = desde
            var i = 0
            while (t < desde + 16 * 3_600_000) {
                val p = lista[i++ % lista.size]
                val fin = t + p.getLong("minutos") * 60_000
                arr.put(JSONArray().put(t).put(fin).put(p.getString("titulo")).put(p.optString("descripcion")))
                t = fin
            }
            out.put(canal.getString("id"), arr)
        }
        return out
    }

    /** Video: listas HLS de los canales (vivo y diferido) y sus segmentos; otra ruta, 404. */
    private fun video(x: HttpExchange, ruta: String) {
        pedidos += Pedido(ruta + (x.requestURI.rawQuery?.let { "?$it" } ?: ""), x.requestHeaders.getFirst("User-Agent"), x.requestHeaders.getFirst("Referer"))
        val id = ruta.split('/').getOrNull(2)?.removeSuffix(".m3u8")
        if (objetos(d.getJSONArray("canales")).none { it.getString("id") == id })
            return responder(x, 404, JSONObject().put("message", "No existe."))
        if (ruta.endsWith(".ts")) return responder(x, 200, segmento(), "video/mp2t")
        val seq = System.currentTimeMillis() / 6000
        val lista = buildString {
            append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:$seq\n")
            for (n in seq until seq + 3) append("#EXTINF:6.0,\n/${ruta.split('/')[1]}/$id/$n.ts\n")
            if (ruta.startsWith("/dvr/") && !ruta.endsWith("-now.m3u8")) append("#EXT-X-ENDLIST\n")
        }
        responder(x, 200, lista.toByteArray(), "application/vnd.apple.mpegurl")
    }

    /** Un segmento MPEG-TS de paquetes de relleno (este equipo no tiene decodificadores). */
    private fun segmento() = ByteArray(188 * 64) { i -> when (i % 188) { 0 -> 0x47; 1 -> 0x1F; 2 -> 0xFF.toByte(); 3 -> 0x10; else -> 0xFF.toByte() }.toByte() }

    /** El APK publicado: un zip que lleva la versión. */
    private fun apk(): ByteArray = ByteArrayOutputStream().also { o ->
        ZipOutputStream(o).use { it.putNextEntry(ZipEntry("version.txt")); it.write("$versionPublicada".toByteArray()) }
    }.toByteArray()

    private fun cuerpo(x: HttpExchange): JSONObject =
        x.requestBody.bufferedReader().readText().let { if (it.isBlank()) JSONObject() else JSONObject(it) }

    private fun responder(x: HttpExchange, codigo: Int, json: JSONObject) =
        responder(x, codigo, json.toString().toByteArray(), "application/json; charset=utf-8")

    private fun responder(x: HttpExchange, codigo: Int, datos: ByteArray, tipo: String) {
        x.responseHeaders.set("Content-Type", tipo)
        x.sendResponseHeaders(codigo, if (datos.isEmpty()) -1 else datos.size.toLong())
        x.responseBody.use { it.write(datos) }
    }

    private companion object {
        fun objetos(a: JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.getJSONObject(it) }
        fun textos(a: JSONArray?) = (0 until (a?.length() ?: 0)).map { a!!.get(it).toString() }
    }
}
