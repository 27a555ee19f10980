package ar.com.prirario.tv

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * El lanzador de la TV, para abrir la app a mano en este equipo (fuera de la corrida de pruebas):
 * arranca el portal de prueba, abre MainActivity como lo hace el lanzador (Robolectric hace de
 * Android) e imprime los textos de la pantalla. Con -Dusuario y -Dclave ingresa con esa cuenta
 * e imprime el inicio.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
class Lanzador : PruebaApp() {

    private fun imprimir(titulo: String) {
        compose.waitForIdle()
        val textos = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { raiz ->
            fun todos(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::todos)
            todos(raiz)
        }
        println("── $titulo (portal de prueba en ${portal.base}) ──")
        textos.forEach { println("  $it") }
    }

    @Test fun abrirLaApp() {
        lanzar()
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Ingresar").fetchSemanticsNodes().isNotEmpty() ||
            compose.onAllNodesWithText("Guía de TV").fetchSemanticsNodes().isNotEmpty() }
        imprimir("Pantalla al abrir")
        val usuario = System.getProperty("usuario") ?: return
        ingresar(usuario, System.getProperty("clave").orEmpty())
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Guía de TV").fetchSemanticsNodes().isNotEmpty() ||
            compose.onAllNodesWithText("incorrectos", substring = true).fetchSemanticsNodes().isNotEmpty() }
        esperar { true }
        imprimir("Después de ingresar")
    }
}
