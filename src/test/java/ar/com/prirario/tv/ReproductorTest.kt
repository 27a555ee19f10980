/*
 * Tests ReproductorActivity launched directly with a "canal" extra, as MainActivity requests it,
 * after seeding ana's session, loading the guides and filling the list the player steps through.
 * Helpers run on the activity through onActivity: they read the visible TextViews, tap them by
 * text, find the PlayerView and measure it against its parent. Assertions then check what the test
 * portal recorded, such as requests, heartbeats and favourites. abrir must run first, since every
 * helper uses escena.
 */
package ar.com.prirario.tv

import android.content.Intent
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.ListaEnReproduccion
import ar.com.prirario.tv.reproductor.Opciones
import ar.com.prirario.tv.reproductor.PanelInfo
import ar.com.prirario.tv.reproductor.ReproductorActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** El reproductor, abierto como lo abre MainActivity, contra el portal de prueba. */
@RunWith(RobolectricTestRunner::class)
class ReproductorTest : PruebaApp() {

    /**
     * Set by abrir.
     */
    private lateinit var escena: ActivityScenario<ReproductorActivity>

    /**
     * Order matters: session, then guides, then the channel list, so that all three are in place
     * before the activity starts.
     */
    private fun abrir(id: String) {
        sesionGuardada("ana", "secreta1")
        runBlocking { Biblioteca.de(app).cargarGuias() }
        ListaEnReproduccion.canales = Biblioteca.de(app).todos()
        escena = abierta(ActivityScenario.launch(Intent(app, ReproductorActivity::class.java).putExtra("canal", id)))
    }

    /**
     * onActivity runs the block on the main thread and returns afterwards, so r is set; the
     * unchecked cast lets T be nullable.
     */
    private fun <T> conActividad(f: (ReproductorActivity) -> T): T {
        var r: T? = null
        escena.onActivity { r = f(it) }
        @Suppress("UNCHECKED_CAST") return r as T
    }

    /**
     * Texts of the TextViews now shown, in view-tree order.
     */
    private fun pantalla(): List<String> = conActividad { a ->
        vistas(a.window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
    }

    /**
     * Taps the first TextView whose text is exactly this; throws if there is none.
     */
    private fun tocar(texto: String) = conActividad { a ->
        vistas(a.window.decorView).first { it is TextView && it.text.toString() == texto }.performClick()
    }

    private fun reproductor() = conActividad { a -> vistas(a.window.decorView).filterIsInstance<PlayerView>().first() }

    /** El video: su tamaño, el de la pantalla y las vistas que quedan debajo de él. */
    private fun video() = reproductor().let { v ->
        val raiz = v.parent as ViewGroup
        // Gives the video's (width, height), the parent's width, and the parent's children placed
        // before the video, which lie beneath it in z-order.
        Triple(v.width to v.height, raiz.width, (0 until raiz.indexOfChild(v)).map { raiz.getChildAt(it) })
    }

    /**
     * Sends a D-pad centre key down, which brings up the panel whose buttons the tests then tap.
     */
    private fun ok() = conActividad { it.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) }

    /**
     * Prefix match, so a path followed by a query string still counts.
     */
    private fun pedidoDe(ruta: String) = portal.pedidos.any { it.ruta.startsWith(ruta) }

    @Test fun reproduceElCanalElegidoYLateAlPortal() {
        abrir("11")
        // Waits for both the live playlist request for channel 11 and a heartbeat.
        esperar { pedidoDe("/vivo/11.m3u8") && portal.latidos.isNotEmpty() }
        val pedido = portal.pedidos.first()
        // The first request carries the player's user agent and the channel's referer.
        assertEquals("ReproductorTV/2", pedido.agente)
        assertEquals("https://aire.ejemplo/", pedido.referer)
        assertEquals(11L, portal.latidos.first().getLong("canal_id"))
        assertTrue(portal.latidos.first().getString("equipo").isNotEmpty())
        assertEquals("11", Biblioteca.de(app).ultimoCanal)
    }

    @Test fun canalArribaPasaAlSiguienteYDelUltimoVuelveAlPrimero() {
        abrir("11")
        // Channel up from id 11 moves to id 12.
        conActividad { it.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP)) }
        esperar { pedidoDe("/vivo/12.m3u8") && portal.latidos.any { it.getLong("canal_id") == 12L } }
        assertEquals("12", Biblioteca.de(app).ultimoCanal)
        // From id 12, the first press down lands on 11 and the second wraps past the start of the
        // list.
        repeat(2) { conActividad { it.onKeyDown(KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN)) } }
        // De Canal Dos (el primero) para abajo se llega a Señal Caída (el último).
        assertEquals("23", Biblioteca.de(app).ultimoCanal)
    }

    @Test fun elPanelMuestraElProgramaYElFavoritoCambiaEnElPortal() {
        abrir("11")
        ok()
        // Program on the air now on channel 11.
        val actual = Guia.ahoraYDespues(Biblioteca.de(app).guia.value["11"]).first!!
        assertTrue(pantalla().contains(actual.titulo))
        // Tapping toggles the favourite; the label switches from the hollow star to the filled
        // one.
        tocar("☆ Favorito")
        esperar { pantalla().contains("★ Favorito") }
        assertEquals(setOf("11"), portal.cuentas.getValue("ana").favoritos)
    }

    @Test fun unLatidoDesdeOtroEquipoCortaLaReproduccionConElMensajeDelPortal() {
        // The portal is set to report ana watching channel 12 on another device, so this player's
        // heartbeat is answered with that device's name.
        portal.verDesde("ana", "Otro televisor", 12)
        abrir("11")
        esperar { pantalla().any { it.contains("Tu cuenta se está viendo en otro equipo (Otro televisor).") } }
        // After the cut, the player is left idle.
        assertEquals(Player.STATE_IDLE, reproductor().player!!.playbackState)
    }

    @Test fun elCanalQueResponde404AvisaSusReintentosYDespuesSeRinde() {
        // Channel 23 answers 404, as the test name states.
        abrir("23")
        // avanzar advances the clock, since the retries wait between attempts.
        avanzar { pantalla().any { it.contains("Reintento 3…") } }
        avanzar { pantalla().contains("No se pudo ver el canal: el servidor respondió con error HTTP.") }
    }

    @Test fun desdeElInicioPideElDiferidoDelProgramaYEnVivoVuelve() {
        abrir("11")
        val actual = Guia.ahoraYDespues(Biblioteca.de(app).guia.value["11"]).first!!
        ok()
        tocar("Desde el inicio")
        // The DVR playlist starts at the program's start in seconds; a program starting at
        // 9,000,000 ms requests index-9000-now.m3u8.
        esperar { pedidoDe("/dvr/11/index-${actual.inicio / 1000}-now.m3u8") }
        assertTrue(pantalla().any { it.startsWith("${actual.titulo} desde el inicio") && it.endsWith("detrás del vivo") })
        // Counts live requests so far, so only a new one ends the wait.
        val antes = portal.pedidos.count { it.ruta == "/vivo/11.m3u8" }
        tocar("En vivo")
        // Going back live makes a fresh request for the live playlist.
        esperar { portal.pedidos.count { it.ruta == "/vivo/11.m3u8" } > antes }
        // The button is offered again.
        assertTrue(pantalla().contains("Desde el inicio"))
    }

    @Test fun elFormatoPasaAlSiguienteYQuedaGuardado() {
        abrir("12")
        ok()
        // One tap moves the format from Ajustar to Llenar; it is stored as 4, media3's
        // RESIZE_MODE_ZOOM, and applied to the PlayerView.
        tocar("Formato: Ajustar")
        assertTrue(pantalla().contains("Formato: Llenar"))
        assertEquals(4, Opciones.formato(app))
        assertEquals(4, reproductor().resizeMode)
    }

    @Test fun laGuiaSobreElVideoEligeOtroCanal() {
        abrir("11")
        ok()
        tocar("Guía")
        esperarTexto("Siete Noticias")
        // The guide shrinks the video: its width is at least 1 and below the parent's.
        esperar { video().let { it.first.first in 1 until it.second } }
        val (mini, _, debajo) = video()
        // The small video keeps 16:9 within 1 px; a width of 640 gives a height of 360.
        assertEquals(mini.first * 9f / 16, mini.second.toFloat(), 1f)
        // The guide's ComposeView lies beneath the video.
        assertTrue("la guía tapa el video", debajo.any { it is ComposeView })
        // El primer ATRÁS lleva el foco a los controles de la guía; el segundo la cierra.
        repeat(2) { conActividad { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }
        // After the guide closes, the video fills the parent's width again.
        esperar { video().let { it.first.first == it.second } }
        // At full size, the info panel is not beneath the video.
        assertTrue("el video tapa el panel", video().third.none { it is PanelInfo })
        tocar("Guía")
        esperarTexto("Siete Noticias")
        // Picking Siete Noticias in the guide plays channel id 12.
        compose.onNodeWithText("Siete Noticias").performClick()
        esperar { pedidoDe("/vivo/12.m3u8") }
        assertEquals("12", Biblioteca.de(app).ultimoCanal)
    }
}
