package ar.com.prirario.tv

import androidx.test.core.app.ApplicationProvider
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.Perfiles
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.datos.Red
import ar.com.prirario.tv.reproductor.Diferido
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Las reglas que tocan los arreglos: diferido de los canales, programa en curso, la clave en las redirecciones y el perfil elegido. */
@RunWith(RobolectricTestRunner::class)
class ReglasTest {
    private val base = "https://dvr.ejemplo/c/"
    private val conDvr = Canal("1", "f", 1, "Uno", "https://vivo.ejemplo/1.m3u8", "g",
        dvr = true, dvrDesde = 1_000, dvrVentana = 7_200, dvrBase = base)

    @Test fun cargarLeeLosCamposDeDiferidoYSinEllosQuedaSinDiferido() {
        val b = Biblioteca.de(ApplicationProvider.getApplicationContext())
        b.cargar(JSONObject("""{"fuentes":[{"id":"f"}],"canales":[
            {"id":"1","fuente_id":"f","nombre":"Uno","dvr":true,"dvr_desde":1000,"dvr_ventana":7200,"dvr_base":"$base"},
            {"id":"2","fuente_id":"f","nombre":"Dos"}]}"""), guardar = false)
        val (uno, dos) = b.todos()
        assertEquals(Triple(true, 1_000L, 7_200L), Triple(uno.dvr, uno.dvrDesde, uno.dvrVentana))
        assertEquals(base, uno.dvrBase)
        assertEquals(Triple(false, 0L, ""), Triple(dos.dvr, dos.dvrVentana, dos.dvrBase))
    }

    @Test fun diferidoSegunElPrograma() {
        val ahora = 10_000L
        // En el aire: EVENTO desde su inicio hasta el ahora.
        val enVivo = Diferido.paraPrograma(conDvr, Programa(9_000_000, 11_000_000, "a"), ahora)!!
        assertEquals(Diferido.Tipo.EVENTO, enVivo.tipo)
        assertEquals("${base}index-9000-now.m3u8", Diferido.url(conDvr, enVivo))
        // Terminado y en parte fuera de la ventana: VOD desde lo más viejo que queda (ahora - ventana + 2 min).
        val viejo = Diferido.paraPrograma(conDvr, Programa(1_000_000, 5_000_000, "b"), ahora)!!
        assertEquals(Diferido.Tipo.VOD, viejo.tipo)
        assertEquals("${base}index-2920-2080.m3u8", Diferido.url(conDvr, viejo))
        // Sin diferido, o con menos de 30 s grabados, no hay modo; en vivo es la dirección del canal.
        assertNull(Diferido.paraPrograma(conDvr.copy(dvr = false), Programa(9_000_000, 11_000_000, "a"), ahora))
        assertNull(Diferido.paraPrograma(conDvr, Programa(1_000_000, 2_940_000, "c"), ahora))
        assertEquals(conDvr.url, Diferido.url(conDvr, Diferido.VIVO))
    }

    @Test fun ahoraYDespuesSinListaYConUnProgramaEnCurso() {
        assertEquals(null to null, Guia.ahoraYDespues(null, 5))
        val a = Programa(0, 10, "a"); val b = Programa(10, 20, "b")
        assertEquals(a to b, Guia.ahoraYDespues(listOf(a, b), 5))
        // Antes del primero no hay actual y el primero es el siguiente; después del último, nada.
        assertEquals(null to a, Guia.ahoraYDespues(listOf(a, b), -1))
        assertEquals(null to null, Guia.ahoraYDespues(listOf(a, b), 20))
    }

    @Test fun redNoMandaLaClaveAOtroServidorAlQueRedirige() {
        val claves = mutableMapOf<String, String?>()
        val servidor = HttpServer.create(InetSocketAddress(0), 0)
        servidor.createContext("/") { x ->
            claves[x.requestURI.path] = x.requestHeaders.getFirst("Authorization")
            // Mismo puerto, otro nombre de servidor.
            if (x.requestURI.path == "/a") x.responseHeaders.add("Location", "http://localhost:${servidor.address.port}/b")
            x.sendResponseHeaders(if (x.requestURI.path == "/a") 302 else 200, 2)
            x.responseBody.use { it.write("ok".toByteArray()) }
        }
        servidor.start()
        try {
            assertEquals("ok", Red.texto("http://127.0.0.1:${servidor.address.port}/a", "ana", "secreta1"))
            assertTrue(claves["/a"]!!.startsWith("Basic "))
            assertNull(claves["/b"])
        } finally { servidor.stop(0) }
    }

    @Test fun perfilesSigueAlDelPedidoYSiYaNoEstaPreguntaDeNuevo() {
        Perfiles.iniciar(ApplicationProvider.getApplicationContext())
        Perfiles.fijar(JSONArray("[{\"id\":1},{\"id\":2}]"), null)
        Perfiles.elegir(Perfiles.lista.first())
        Perfiles.fijar(JSONArray("[{\"id\":1},{\"id\":3}]"), JSONObject("{\"id\":2}"))
        assertEquals(null to 0L, Perfiles.actual to Perfiles.idActual)
        Perfiles.elegir(Perfiles.lista.first())
        Perfiles.fijar(JSONArray("[{\"id\":1},{\"id\":3}]"), JSONObject("{\"id\":3}"))
        assertEquals(3L to 3L, Perfiles.actual?.id to Perfiles.idActual)
    }
}
