/*
 * Drives MainActivity under Robolectric against the test portal through first login, reopening
 * with a saved session, a rejected password, a refresh after the portal drops the token, and
 * logging out. Each test either starts with no session or seeds one with sesionGuardada before
 * lanzar. It then waits for on-screen text and checks Sesion, Biblioteca and the portal's own
 * records.
 */
package ar.com.prirario.tv

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Sesion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Arranque, ingreso, actualizar y salir, por MainActivity contra el portal de prueba. */
@RunWith(RobolectricTestRunner::class)
class IngresoTest : PruebaApp() {

    @Test fun sinSesionPideIngresarYConClaveMuestraElInicio() {
        lanzar()
        esperarTexto("Ingresá con tu cuenta")
        ingresar("ana", "secreta1")
        // The channel entry "2 · Canal Dos" appearing is how these tests tell that the home screen
        // is up.
        esperarTexto("2 · Canal Dos")
        assertTrue(Sesion.activa)
        assertEquals("ana", Biblioteca.de(app).usuarioRecordado)
    }

    @Test fun conSesionGuardadaAbreEnElInicioDesdeElCache() {
        sesionGuardada("ana", "secreta1")
        portal.close() // sin portal: lo que se ve sale del cache
        lanzar()
        esperarTexto("2 · Canal Dos")
        // Checks that no node carries the login prompt at all, so the app never passed through the
        // login screen.
        assertTrue(compose.onAllNodesWithText("Ingresá con tu cuenta").fetchSemanticsNodes().isEmpty())
    }

    @Test fun unaClaveIncorrectaMuestraElMensajeDelPortal() {
        lanzar()
        ingresar("ana", "mala")
        esperarTexto("Usuario o contraseña incorrectos.")
        assertFalse(Sesion.activa)
    }

    @Test fun actualizarConElTokenDadoDeBajaVuelveAlIngresoConElMotivo() {
        sesionGuardada("ana", "secreta1")
        lanzar()
        esperarTexto("2 · Canal Dos")
        // The portal forgets ana's tokens, so the next request sent with the saved token is
        // refused.
        portal.olvidarTokens("ana")
        compose.onNodeWithText("Actualizar").performClick()
        esperarTexto("Pasaron más de 7 días sin usar la app: ingresá de nuevo.")
        // The username field is found by its label among editable nodes and must still hold the
        // remembered user.
        compose.onNode(hasSetTextAction() and hasText("Usuario")).assertTextContains("ana")
        assertFalse(Sesion.activa)
    }

    @Test fun salirAvisaAlPortalYVuelveAlIngresoConElUsuario() {
        sesionGuardada("ana", "secreta1")
        // The token is read before logging out so the portal can later be asked whether it was
        // revoked.
        val token = Sesion.token!!
        val escena = lanzar()
        esperarTexto("2 · Canal Dos")
        var previa: PlayerView? = null
        // onActivity runs on the main thread; the loop repeats until the home screen's preview
        // PlayerView exists, keeping it so its player can be checked after leaving.
        esperar { escena.onActivity { previa = vistas(it.window.decorView).filterIsInstance<PlayerView>().firstOrNull() }; previa != null }
        compose.onNodeWithText("Salir").performClick()
        esperarTexto("Ingresá con tu cuenta")
        compose.onNode(hasSetTextAction() and hasText("Usuario")).assertTextContains("ana")
        // Polled rather than asserted at once, because the portal may hear of the logout after the
        // login screen is already shown.
        esperar { !portal.tokenValido(token) }
        // Logging out also empties the channel library.
        assertTrue(Biblioteca.de(app).todos().isEmpty())
        assertTrue("la vista previa no soltó su reproductor", (previa!!.player as ExoPlayer).isReleased)
    }
}
