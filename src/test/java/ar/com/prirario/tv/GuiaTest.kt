/*
 * Robolectric tests of the TV guide opened from the home screen. Guide data is loaded before
 * launch. The tests then drive the grid through Compose test nodes and check rows, group and
 * search filters, playback, favorites and reminders against the test portal.
 */
package ar.com.prirario.tv

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.Recordatorios
import ar.com.prirario.tv.ui.horario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** La guía de TV, abierta desde el inicio ("Guía de TV"), contra el portal de prueba. */
@RunWith(RobolectricTestRunner::class)
class GuiaTest : PruebaApp() {

    private fun abrirGuia() {
        sesionGuardada("ana", "secreta1")
        // Loads the guides synchronously before launch, so the grid has programs from its first
        // frame.
        runBlocking { Biblioteca.de(app).cargarGuias() }
        lanzar()
        esperarTexto("Guía de TV")
        compose.onNodeWithText("Guía de TV").performClick()
        // "6 canales" is the count with no group and no search applied.
        esperarTexto("6 canales")
        compose.mainClock.advanceTimeBy(500) // el foco inicial, como antes de que el usuario elija
    }

    /**
     * True when no node shows that text.
     */
    private fun sinTexto(texto: String) = compose.onAllNodesWithText(texto).fetchSemanticsNodes().isEmpty()

    @Test fun laGrillaMuestraLosProgramasDeCadaCanal() {
        abrirGuia()
        for ((_, programas) in Biblioteca.de(app).guia.value) {
            // Each channel with guide data must show its current program.
            esperarTexto(Guia.ahoraYDespues(programas).first!!.titulo)
        }
        esperarTexto("Señal Caída") // sin guía, su fila igual está
    }

    @Test fun gruposYBusquedaAchicanLasFilas() {
        abrirGuia()
        // The group button reads the current group name followed by ▾.
        compose.onNodeWithText("Todos los canales ▾").performClick()
        compose.onNodeWithText("Favoritos").performClick()
        esperarTexto("Todavía no hay favoritos.")
        compose.onNodeWithText("Favoritos ▾").performClick()
        compose.onNodeWithText("Infantil").performClick()
        // Infantil holds 2 channels and excludes Canal Dos. The search then narrows it to 1, and
        // then to none.
        esperarTexto("2 canales")
        assertTrue(sinTexto("Canal Dos"))
        compose.onNode(hasSetTextAction()).performTextInput("Dibu")
        esperarTexto("1 canales")
        compose.onNode(hasSetTextAction()).performTextReplacement("zzz")
        esperarTexto("Ningún canal coincide.")
    }

    @Test fun elegirElProgramaEnCursoAbreSuCanal() {
        abrirGuia()
        val actual = Guia.ahoraYDespues(Biblioteca.de(app).guia.value["12"]).first!!
        // Matching both the title and the time range picks the current program's cell over other
        // nodes with the same title.
        compose.onNode(hasText(actual.titulo) and hasText(actual.horario())).performClick()
        esperar { abreElCanal("12") }
    }

    /**
     * Runs on a 1280 by 1400 dp landscape screen.
     */
    @Config(qualifiers = "w1280dp-h1400dp-land")
    @Test fun elDetalleCambiaElFavoritoYAgendaUnRecordatorioQueElInicioLista() {
        abrirGuia()
        // The first program on channel 13 that starts after now, so a reminder can still be set.
        val luego = Biblioteca.de(app).guia.value["13"]!!.first { it.inicio > System.currentTimeMillis() }
        compose.onNode(hasText(luego.titulo) and hasText(luego.horario())).performClick()
        compose.onNodeWithText("☆ Agregar a favoritos").performClick()
        esperarTexto("★ Quitar de favoritos")
        // The favorite must reach ana's account at the portal.
        assertEquals(setOf("13"), portal.cuentas.getValue("ana").favoritos)
        compose.onNodeWithText("Recordarme").performClick()
        esperarTexto("Quitar recordatorio")
        assertEquals(listOf(luego.titulo), Recordatorios.lista.map { it.titulo })
        // Several nodes read Cerrar; the first one is clicked.
        compose.onAllNodesWithText("Cerrar").onFirst().performClick()
        compose.onNodeWithText("Inicio").performClick()
        // Back on the home screen, the reminder list must show this program.
        esperarTexto("Te aviso cuando empiecen")
        esperarTexto(luego.titulo)
    }
}
