package ar.com.prirario.tv.datos

import android.util.Base64
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream

/** Cliente HTTP mínimo, sobre HttpURLConnection. */
object Red {
    const val USER_AGENT = "LayerOneTV/1 (Android)"

    /** Trae una dirección (siguiendo redirecciones) y devuelve su cuerpo como texto. */
    fun texto(direccion: String, usuario: String = "", clave: String = ""): String =
        abrir(direccion, usuario, clave) { it.bufferedReader(Charsets.UTF_8).readText() }

    /**
     * Abre la conexión (siguiendo hasta 6 redirecciones) y entrega el cuerpo ([InputStream])
     * a un lector.
     */
    fun <T> abrir(
        direccion: String, usuario: String = "", clave: String = "",
        leer: (InputStream) -> T,
    ): T {
        var url = URL(direccion)
        val origen = url
        repeat(6) {
            val cx = (url.openConnection() as HttpURLConnection).apply {
                // Redirects are followed by the loop below. Authorization goes only to the first
                // address's scheme, host and port, never to another host or down to plain HTTP.
                connectTimeout = 15_000; readTimeout = 60_000; instanceFollowRedirects = false
                setRequestProperty("User-Agent", USER_AGENT)
                setRequestProperty("Accept-Encoding", "gzip")
                if (usuario.isNotEmpty() && url.protocol == origen.protocol &&
                    url.host.equals(origen.host, ignoreCase = true) && url.port == origen.port) {
                    val cred = Base64.encodeToString(
                        "$usuario:$clave".toByteArray(Charsets.UTF_8), Base64.NO_WRAP
                    )
                    setRequestProperty("Authorization", "Basic $cred")
                }
            }
            try {
                val codigo = cx.responseCode
                if (codigo in 300..399) {
                    val destino = cx.getHeaderField("Location") ?: throw IOException("Redirección sin destino")
                    // A relative Location is resolved against the current address. The finally
                    // block disconnects before the next attempt.
                    url = URL(url, destino); return@repeat
                }
                if (codigo == 401 || codigo == 403)
                    throw IOException("El servidor rechazó el acceso (HTTP $codigo): revisar usuario, clave o token")
                if (codigo == 404) throw IOException("La dirección no existe en el servidor (HTTP 404)")
                if (codigo !in 200..299) throw IOException("El servidor respondió HTTP $codigo")
                // leer runs inside use, so the stream is closed before the result returns. leer
                // must not keep the stream.
                return cx.inputStream.use { leer(descomprimir(it)) }
            } finally { cx.disconnect() }
        }
        // This is reached only when all six responses were redirects.
        throw IOException("Demasiadas redirecciones")
    }

    fun descomprimir(entrada: InputStream): InputStream {
        val medio = BufferedInputStream(entrada)
        // Peek two bytes and reset, so the reader still gets the body from its first byte. An
        // empty body reads -1 and is returned as is.
        medio.mark(2); val b0 = medio.read(); val b1 = medio.read(); medio.reset()
        return if (b0 == 0x1F && b1 == 0x8B) GZIPInputStream(medio) else medio  // firma gzip
    }
}
