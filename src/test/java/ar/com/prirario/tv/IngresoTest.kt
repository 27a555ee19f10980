package ar.com.prirario.tv

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        esperarTexto("Canal Dos")
        esperarTexto("Siete Noticias")
        assertTrue(Sesion.activa)
    }
}
