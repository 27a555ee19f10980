/*
 * Holds a minimal in-memory TV content provider and the MainActivity tests for the home screen,
 * Settings, parental control and the TV home row. ProveedorTv keeps each inserted row in a map per
 * table, keyed by the URI's first path segment. InicioTest registers it under
 * TvContract.AUTHORITY, so the app's publishing lands there and the test reads the tables
 * directly. The other tests seed a session, launch the app, and check both on-screen text and the
 * test portal's account data.
 */
package ar.com.prirario.tv

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.datos.Recordatorios
import ar.com.prirario.tv.reproductor.ReproductorActivity
import ar.com.prirario.tv.servicio.SonidoArranque
import ar.com.prirario.tv.ui.hora
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.ConcurrentHashMap

/** El proveedor de la pantalla de inicio de la TV, mínimo: este host no tiene uno. */
class ProveedorTv : ContentProvider() {
    /**
     * Rows grouped by table name, the first path segment such as "channel" or "preview_program",
     * then by id; tests read this map directly rather than through query.
     */
    val tablas = ConcurrentHashMap<String, MutableMap<Long, ContentValues>>()
    /**
     * One counter serves every table, so ids are unique across tables and are not reused after a
     * delete; for example, a channel insert gets 1 and the next program gets 2.
     */
    @Volatile private var siguiente = 1L
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, valores: ContentValues?): Uri {
        val id = siguiente++
        tablas.getOrPut(uri.pathSegments[0]) { ConcurrentHashMap() }[id] = ContentValues(valores)
        // Returns the table URI with the new id appended, which is the form ContentUris.parseId
        // reads back.
        return ContentUris.withAppendedId(uri, id)
    }
    /**
     * Only single-row lookups by an id URI are answered; projection, selection, arguments and sort
     * order are ignored.
     */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
        val fila = tablas[uri.pathSegments[0]]?.get(uri.lastPathSegment?.toLongOrNull())
        // The cursor's columns are the stored row's keys; a missing table or id gives an empty
        // cursor with only _id, so moveToFirst returns false.
        val c = MatrixCursor(fila?.keySet()?.toTypedArray() ?: arrayOf("_id"))
        fila?.let { f -> c.addRow(f.keySet().map { f.get(it) }) }
        return c
    }
    /**
     * Returns 1 when a row with that id was removed and 0 otherwise, including when the last
     * segment is not a number.
     */
    override fun delete(uri: Uri, s: String?, a: Array<out String>?): Int =
        if (tablas[uri.pathSegments[0]]?.remove(uri.lastPathSegment?.toLongOrNull()) != null) 1 else 0
    /**
     * Updates change nothing and report 0 rows.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** El inicio, Ajustes, el control parental y la fila de la TV, por MainActivity. */
@RunWith(RobolectricTestRunner::class)
class InicioTest : PruebaApp() {

    /**
     * Program on the air now on a channel, taken from the loaded guide; throws if nothing is on at
     * this moment.
     */
    private fun ahoraEn(canal: String): Programa =
        Guia.ahoraYDespues(Biblioteca.de(app).guia.value[canal]).first!!

    @Config(qualifiers = "w1280dp-h1400dp-land")
    @Test fun muestraLosCanalesConLoQueDanAhoraYLosRecordatorios() {
        sesionGuardada("beto", "otra2")
        // Guides are loaded before launch so that a program still to come on channel 13 can be
        // chosen for a reminder.
        runBlocking { Biblioteca.de(app).cargarGuias() }
        val canal = Biblioteca.de(app).todos().first { it.id == "13" }
        // The first program on channel 13 that starts after now; throws if the guide has none.
        val luego = Biblioteca.de(app).guia.value["13"]!!.first { it.inicio > System.currentTimeMillis() }
        // Toggling a program with no reminder adds one, which the home screen lists as the channel
        // name and its start time.
        Recordatorios.alternar(canal, luego)
        lanzar()
        esperarTexto("Favoritos")
        esperarTexto(ahoraEn("12").titulo)
        esperarTexto("Te aviso cuando empiecen")
        esperarTexto("Nueve Deportes · ${hora(luego.inicio)}")
        compose.onNodeWithText("Quitar").performClick()
        // The section header goes away once its only reminder is removed, so the wait ends there.
        compose.waitUntil { compose.onAllNodes(hasText("Te aviso cuando empiecen")).fetchSemanticsNodes().isEmpty() }
        assertTrue(Recordatorios.lista.isEmpty())
    }

    @Test fun ajustesApagaElSonidoYFijaElPinConGruposYRechazaUnPinActualIncorrecto() {
        sesionGuardada("ana", "secreta1")
        lanzar()
        esperarTexto("2 · Canal Dos")
        compose.onNodeWithText("Ajustes").performClick()
        compose.onNodeWithText("Sonido al arrancar: sí").performClick()
        esperarTexto("Sonido al arrancar: no")
        // The toggle is stored, not only shown on the button.
        assertFalse(SonidoArranque.activado(app))
        compose.onNode(hasSetTextAction() and hasText("PIN nuevo")).performTextInput("4321")
        compose.onNodeWithText("Adultos").performClick()
        compose.onNodeWithText("Guardar control parental").performClick()
        esperarTexto("Control parental guardado.")
        // The new PIN and the chosen group reach the portal account, and the library holds them as
        // a pair of enabled flag and blocked groups.
        assertEquals("4321", portal.cuentas.getValue("ana").pin)
        assertEquals(listOf("Adultos"), portal.cuentas.getValue("ana").grupos)
        assertEquals(true to listOf("Adultos"), Biblioteca.de(app).parental.value)
        // Once a PIN exists, saving with a wrong current PIN must be refused.
        compose.onNode(hasSetTextAction() and hasText("PIN actual")).performTextInput("0000")
        compose.onNodeWithText("Guardar control parental").performClick()
        esperarTexto("El PIN actual no es correcto.")
    }

    @Test fun unCanalBloqueadoPideElPinYSoloAbreConElCorrecto() {
        sesionGuardada("beto", "otra2")
        lanzar()
        esperarTexto("9 · Nueve Deportes")
        compose.onNodeWithText("9 · Nueve Deportes").performClick()
        // For beto, channel 9 is in a blocked group, so opening it prompts for the PIN first.
        esperarTexto("Nueve Deportes pide el PIN.")
        compose.onNode(hasSetTextAction() and hasText("PIN")).performTextInput("9999")
        compose.onNodeWithText("Aceptar").performClick()
        esperarTexto("PIN incorrecto.")
        // abiertas drains the queue of started activities, so this check also empties it before
        // the right PIN is tried.
        assertTrue(abiertas().none { it.component?.className == ReproductorActivity::class.java.name })
        // 1234 is the PIN that opens the channel for beto.
        compose.onNode(hasSetTextAction() and hasText("PIN")).performTextInput("1234")
        compose.onNodeWithText("Aceptar").performClick()
        // The player is asked for channel id 13, not the number 9 that the list shows.
        esperar { abreElCanal("13") }
        // After the right PIN, the channel's group is recorded as unlocked.
        assertTrue(Biblioteca.de(app).desbloqueados.contains("Deportes"))
    }

    @Test fun publicaLaFilaYSusProgramasEnLaPantallaDeInicioDeLaTv() {
        // Registering under the TV authority makes the app's TvContract writes land in this
        // provider's tables.
        val proveedor = Robolectric.setupContentProvider(ProveedorTv::class.java, TvContract.AUTHORITY)
        sesionGuardada("ana", "secreta1")
        lanzar()
        // Title of what is on now on a channel, or null while its guide has not loaded yet.
        val titulo = { id: String -> Biblioteca.de(app).guia.value[id]?.let { Guia.ahoraYDespues(it).first?.titulo } }
        // Guides arrive after launch, so this waits for six program cards, one of them carrying
        // channel 11's current title.
        esperar {
            val programas = proveedor.tablas["preview_program"]?.values.orEmpty()
            titulo("11") != null && programas.size == 6 &&
                programas.map { it.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE) }.contains(titulo("11"))
        }
        val canales = proveedor.tablas.getValue("channel").values
        // Exactly one channel row is published, with that display name.
        assertEquals(listOf("Layer One TV"), canales.map { it.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME) })
        val programas = proveedor.tablas.getValue("preview_program").values
        assertTrue(programas.any { it.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI) == "layeronetv://canal/12" })
    }
}
