/*
 * Robolectric tests for notices, push messages, reminders, links from the TV home row, app updates
 * and crash reports, all run against the test portal from PruebaApp. Each test saves a session or
 * sets portal state, launches MainActivity with lanzar, then waits with esperar or avanzar for a
 * dialog, a notification, an opened intent or a portal record. Dialogs are found by their title
 * through dialogo.
 */
package ar.com.prirario.tv

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.ListaEnReproduccion
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.datos.Recordatorios
import ar.com.prirario.tv.servicio.AvisosService
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.robolectric.shadows.ShadowDialog

/** Avisos, push, recordatorios, enlaces de la fila de la TV, actualización y cierres. */
@RunWith(RobolectricTestRunner::class)
class AvisosTest : PruebaApp() {

    /**
     * Returns the most recent AlertDialog with that title that is still showing, or null. Dialogs
     * with that title that are no longer showing are skipped.
     */
    private fun dialogo(titulo: String): AlertDialog? = ShadowDialog.getShownDialogs()
        .filterIsInstance<AlertDialog>().lastOrNull { shadowOf(it).title == titulo && it.isShowing }

    @Test fun unAvisoPublicadoSeMuestraEnLaConsultaSiguienteYElHistorialNo() {
        sesionGuardada("ana", "secreta1")
        lanzar()
        // Waits for the first notice query, then sleeps 300 ms and drains once, so a notice
        // published afterwards can only arrive on a later query.
        esperar { "GET /api/avisos" in portal.llamadas }
        Thread.sleep(300)
        esperar { true }
        portal.publicarAviso("Corte programado", "El martes a las 3.")
        avanzar { dialogo("Corte programado") != null }
        // The welcome dialog must not appear alongside the new notice.
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog && shadowOf(it).title == "Bienvenida" })
    }

    @Test fun unAvisoQueLlegoPorNotificacionSeMuestraAlAbrirLaApp() {
        sesionGuardada("ana", "secreta1")
        // The notice arrives as a JSON string in the "aviso" extra of the launch intent.
        lanzar(Intent(app, MainActivity::class.java).putExtra("aviso", JSONObject().put("id", 7).put("titulo", "Mantenimiento").toString()))
        esperar { dialogo("Mantenimiento") != null }
    }

    @Test fun unPushFueraDeLaAppNotificaYUnTokenNuevoLlegaAlPortal() {
        sesionGuardada("ana", "secreta1")
        val servicio = Robolectric.setupService(AvisosService::class.java)
        // Exactly one notification must result, titled from the message's titulo field.
        servicio.onMessageReceived(RemoteMessage.Builder("portal@fcm").addData("titulo", "Partido").addData("cuerpo", "Empieza ya").build())
        val notificacion = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Partido", notificacion.extras.getString("android.title"))
        // The new token must appear in one of ana's device records at the portal.
        servicio.onNewToken("token-fcm-1")
        esperar { portal.dispositivos["ana"].orEmpty().any { it.optString("fcm_token") == "token-fcm-1" } }
    }

    private fun recordatorioYAlarma() {
        sesionGuardada("ana", "secreta1")
        val canal = Biblioteca.de(app).todos().first { it.id == "12" }
        // Sets a reminder on channel 12 for a program that starts 30 s from now and ends 30 min
        // from now; sonarAlarma then needs a scheduled alarm.
        Recordatorios.alternar(canal, Programa(System.currentTimeMillis() + 30_000, System.currentTimeMillis() + 1_800_000, "Edición especial"))
    }

    private fun sonarAlarma() {
        // Fires the next alarm's PendingIntent directly instead of advancing the clock.
        shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!.operation!!.send()
        esperar { true }
    }

    @Test fun unRecordatorioVencidoFueraDeLaAppNotificaYLaNotificacionAbreElCanal() {
        recordatorioYAlarma()
        sonarAlarma()
        val notificacion = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Está por empezar: Edición especial", notificacion.extras.getString("android.title"))
        // A reminder that has fired is removed from the list.
        assertTrue(Recordatorios.lista.isEmpty())
        // Launching the notification's saved intent must open channel 12.
        lanzar(shadowOf(notificacion.contentIntent).savedIntent)
        esperar { abreElCanal("12") }
    }

    @Test fun unRecordatorioVencidoConLaAppALaVistaSeMuestraComoDialogo() {
        recordatorioYAlarma()
        lanzar()
        // Waits for the home screen so that the alarm fires while the app is visible.
        esperarTexto("2 · Canal Dos")
        sonarAlarma()
        esperar { dialogo("Está por empezar: Edición especial") != null }
        dialogo("Está por empezar: Edición especial")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        esperar { abiertas().any { it.getStringExtra("ver") == "12" } }
    }

    @Test fun unEnlaceDeLaFilaDeInicioDeLaTvAbreEseCanal() {
        sesionGuardada("ana", "secreta1")
        lanzar(Intent(Intent.ACTION_VIEW, Uri.parse("layeronetv://canal/12")).setClassName(app, MainActivity::class.java.name))
        esperar { abreElCanal("12") }
        // The link plays channel 12 with all 6 channels as the playing list.
        assertEquals(6, ListaEnReproduccion.canales.size)
    }

    @Test fun unaVersionNuevaSeOfreceOmitirLaRecuerdaYComprobarLaVuelveAOfrecer() {
        portal.versionPublicada = 24
        sesionGuardada("ana", "secreta1")
        lanzar()
        esperar { dialogo("Hay una versión nueva de la app") != null }
        dialogo("Hay una versión nueva de la app")!!.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        esperar { true }
        // The neutral button stores the skipped version under "omitida".
        assertEquals(24, app.getSharedPreferences("actualizador", 0).getInt("omitida", 0))
        // Counts the shown dialogs first, so the check after the manual check requires a newly
        // shown dialog.
        val antes = ShadowDialog.getShownDialogs().size
        compose.onNodeWithText("Comprobar actualización").performClick()
        esperar { ShadowDialog.getShownDialogs().size > antes && dialogo("Hay una versión nueva de la app") != null }
    }

    @Test fun sinPermisoPasaPorAjustesYAlVolverBajaYEntregaAlInstalador() {
        portal.versionPublicada = 24
        sesionGuardada("ana", "secreta1")
        val escena = lanzar()
        esperar { dialogo("Hay una versión nueva de la app") != null }
        dialogo("Hay una versión nueva de la app")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        esperar { dialogo("Permitir actualizaciones") != null }
        dialogo("Permitir actualizaciones")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The settings screen for installing unknown apps must open for this package.
        esperar { abiertas().any { it.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES && it.data == Uri.parse("package:${app.packageName}") } }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Going to CREATED and back to RESUMED is how the test returns from settings.
        escena.moveToState(androidx.lifecycle.Lifecycle.State.CREATED)
        escena.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        var instalar: Intent? = null
        esperar { instalar = abiertas().firstOrNull { it.type == "application/vnd.android.package-archive" }; instalar != null }
        val uri = instalar!!.data!!
        assertEquals("content://ar.com.layer1.androidtv.archivos/actualizacion/layerone-tv.apk", uri.toString())
        // The downloaded file is a zip whose first entry, version.txt, holds "24".
        ZipInputStream(File(app.cacheDir, "actualizacion/layerone-tv.apk").inputStream()).use {
            assertEquals("version.txt", it.nextEntry!!.name)
            assertEquals("24", it.readBytes().decodeToString())
        }
    }

    @Test fun unCierreGuardadoLlegaAlPortalEnElArranqueSiguienteYSeBorra() {
        // An uncaught exception on another thread must leave exactly one file in filesDir/cierres.
        thread { throw IllegalStateException("sin memoria de video") }.join()
        val carpeta = File(app.filesDir, "cierres")
        assertEquals(1, carpeta.listFiles()!!.size)
        lanzar()
        esperar { portal.errores.isNotEmpty() && carpeta.listFiles()!!.isEmpty() }
        // The report carries the exception's simple class name, a colon and its message, and the
        // file is deleted once the report is sent.
        assertEquals("IllegalStateException: sin memoria de video", portal.errores.single().getString("mensaje"))
    }
}
