/*
 * Base for the Robolectric tests. Each test gets a new test portal whose address is set in the
 * "portal" system property, and the app's singletons are reset by reflection because their static
 * state survives from one test to the next. Tests then seed a session with sesionGuardada, open
 * activities through lanzar or abierta so that cerrar can close them, and poll with esperar,
 * avanzar or esperarTexto. preparar must run before anything touches the app's objects, and cerrar
 * closes the activities before stopping the portal.
 */
package ar.com.prirario.tv

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.ListaEnReproduccion
import ar.com.prirario.tv.datos.Marca
import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.datos.Recordatorios
import ar.com.prirario.tv.datos.Sesion
import ar.com.prirario.tv.datos.Usuario
import ar.com.prirario.tv.reproductor.ReproductorActivity
import ar.com.prirario.tv.servicio.Actualizador
import ar.com.prirario.tv.servicio.Avisos
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import stubs.portal.PortalDePrueba

/**
 * Base de las pruebas: el portal de prueba en este equipo, la app apuntada a él y sus objetos como
 * recién arrancada (Robolectric reusa las clases de una prueba a otra).
 */
@OptIn(ExperimentalTestApi::class)
abstract class PruebaApp {
    /**
     * An empty compose rule: tests launch their own activities through ActivityScenario, and the
     * rule finds the compositions those activities set up.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Created anew in preparar and closed in cerrar.
     */
    lateinit var portal: PortalDePrueba
    /**
     * Cast to App, so this fails if the test application is some other class.
     */
    val app: App get() = ApplicationProvider.getApplicationContext()

    @Before fun preparar() {
        // The portal starts first, since its base address is what gets published.
        portal = PortalDePrueba()
        System.setProperty("portal", portal.base)
        // Clearing the cached instance keeps Biblioteca.de from handing back one from an earlier
        // test.
        poner(Biblioteca::class.java, "instancia", null)
        // Clearing Sesion's prefs, token and user means each test starts with no session.
        for (campo in listOf("prefs", "token", "usuario")) poner(Sesion::class.java, campo, null)
        poner(Marca::class.java, "prefs", null)
        @Suppress("UNCHECKED_CAST")
        (leer(Marca::class.java, "actualState") as MutableState<Marca.Datos>).value = Marca.Datos()
        poner(Recordatorios::class.java, "prefs", null)
        // Reopened right after its prefs are cleared, so reminders start from this test's storage.
        Recordatorios.iniciar(app)
        // Avisos starts with no active notice, nothing showing, no start time and both queues
        // empty.
        poner(Avisos::class.java, "activa", null)
        poner(Avisos::class.java, "mostrando", false)
        poner(Avisos::class.java, "desde", -1L)
        (leer(Avisos::class.java, "cola") as ArrayDeque<*>).clear()
        (leer(Avisos::class.java, "recordatorios") as ArrayDeque<*>).clear()
        // Actualizador's counter and its permission wait go back to their starting values.
        poner(Actualizador::class.java, "ofrecida", 0)
        poner(Actualizador::class.java, "esperandoPermiso", false)
        // The list the player steps through with channel up and down starts empty.
        ListaEnReproduccion.canales = emptyList()
    }

    /**
     * Every activity opened through abierta, closed in cerrar.
     */
    private val escenas = mutableListOf<ActivityScenario<*>>()

    /** Las actividades abiertas en la prueba se cierran al terminar. */
    fun <A : android.app.Activity> abierta(escena: ActivityScenario<A>) = escena.also { escenas += it }

    @After fun cerrar() {
        // Each close is wrapped so that one failure skips neither the other closes nor stopping
        // the portal.
        escenas.forEach { runCatching { it.close() } }
        portal.close()
        System.clearProperty("portal")
    }

    /**
     * Reads private static fields by name; getDeclaredField throws if a field is renamed, so
     * preparar fails at once.
     */
    private fun campo(clase: Class<*>, nombre: String) = clase.getDeclaredField(nombre).apply { isAccessible = true }
    /**
     * set and get with a null receiver reach the static fields behind these Kotlin objects.
     */
    private fun poner(clase: Class<*>, nombre: String, valor: Any?) = campo(clase, nombre).set(null, valor)
    private fun leer(clase: Class<*>, nombre: String) = campo(clase, nombre).get(null)

    /** Una sesión guardada, como la deja un ingreso anterior. */
    fun sesionGuardada(usuario: String, clave: String) {
        // Logs in against the portal directly, with "prueba" as the third argument, then stores
        // the token, user and library data the way a real login leaves them, with no UI involved.
        val datos = Portal.ingresar(usuario, clave, "prueba")
        Sesion.iniciar(app)
        val u = datos.getJSONObject("usuario")
        Sesion.abrir(datos.getString("token"), Usuario(u.optString("nombre"), u.optString("usuario"), u.optString("rol")))
        Biblioteca.de(app).cargar(datos)
        // Lets the login screen fill in this user later.
        Biblioteca.de(app).usuarioRecordado = usuario
    }

    /** Abre la app como lo hace el lanzador de la TV. */
    fun lanzar(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
        .setClassName(app, MainActivity::class.java.name)): ActivityScenario<MainActivity> = abierta(ActivityScenario.launch(intent))

    fun esperar(condicion: () -> Boolean) {
        // Runs pending main-looper work before each check, so work posted to the main thread gets
        // done while waitUntil polls; gives up after 15 s.
        compose.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); condicion() }
    }

    /** Espera adelantando el reloj de a un segundo (reintentos, latidos, consultas). */
    fun avanzar(condicion: () -> Boolean) {
        // Up to 90 rounds, each advancing the main looper clock by one second and sleeping 100 ms
        // for background threads, so about 90 s of app time; fails if the condition still does not
        // hold.
        val main = shadowOf(Looper.getMainLooper())
        repeat(90) { if (condicion()) return; main.idleFor(Duration.ofSeconds(1)); Thread.sleep(100) }
        assertTrue("no se cumplió a tiempo", condicion())
    }

    /** Las actividades que la app pidió abrir desde la última vez. */
    fun abiertas(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** Si entre las actividades pedidas está el reproductor con ese canal. */
    fun abreElCanal(id: String) =
        abiertas().any { it.component?.className == ReproductorActivity::class.java.name && it.getStringExtra("canal") == id }

    /** Una vista y todas las que tiene adentro. */
    fun vistas(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { vistas(v.getChildAt(it)) } else emptyList()

    /**
     * Matches any node whose text contains the string, waiting up to 15 s.
     */
    fun esperarTexto(texto: String) = compose.waitUntilAtLeastOneExists(hasText(texto, substring = true), 15_000)

    fun ingresar(usuario: String, clave: String) {
        // Fields are found by their label text among editable nodes.
        compose.onNode(hasSetTextAction() and hasText("Usuario")).performTextInput(usuario)
        compose.onNode(hasSetTextAction() and hasText("Contraseña")).performTextInput(clave)
        compose.onNodeWithText("Ingresar").performClick()
    }
}
