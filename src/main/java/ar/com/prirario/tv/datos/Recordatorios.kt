/*
 * Keeps the scheduled reminders as Compose state and saves them as a JSON array in private
 * preferences. It also sets one wake-up system alarm per reminder, ANTICIPO before the show
 * starts. iniciar must run first, because until then prefs and contexto are null and saving,
 * scheduling and cancelling do nothing. Every change to lista is saved with guardar before its
 * alarm is set or cancelled, and entries are matched by clave.
 */
package ar.com.prirario.tv.datos

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import ar.com.prirario.tv.servicio.RecordatorioReceiver
import org.json.JSONArray
import org.json.JSONObject

object Recordatorios {

    /** Aviso anticipado: 1 minuto antes. */
    const val ANTICIPO = 60_000L

    private var prefs: SharedPreferences? = null
    private var contexto: Context? = null

    /**
     * Observable state, so the UI recomposes on each change; only this object replaces it, always
     * with a new list.
     */
    var lista by mutableStateOf<List<Recordatorio>>(emptyList())
        private set

    /** Cargar una vez al arrancar. */
    fun iniciar(c: Context) {
        // Later calls keep the list already loaded.
        if (prefs != null) return
        contexto = c.applicationContext
        prefs = c.applicationContext.getSharedPreferences("recordatorios", Context.MODE_PRIVATE)
        // Unreadable JSON yields an empty list; dropped old entries are only removed from storage
        // at the next save.
        lista = runCatching { leer(JSONArray(prefs!!.getString("lista", "[]"))) }
            .getOrDefault(emptyList())
            // Descartar los ya muy viejos (más de 10 min).
            .filter { it.inicio > System.currentTimeMillis() - 10 * 60_000 }
    }

    /**
     * Same match as comparing clave, without building a Recordatorio.
     */
    fun tiene(canal: Canal, p: Programa): Boolean =
        lista.any { it.canalId == canal.id && it.inicio == p.inicio }

    /** Alterna: agenda si no estaba, quita si ya estaba. true = quedó agendado. */
    fun alternar(canal: Canal, p: Programa): Boolean {
        val r = Recordatorio(canal.id, canal.nombre, p.titulo, p.inicio)
        val existe = lista.any { it.clave == r.clave }
        // Kept sorted by start: adding a 21:00 show to [20:00, 22:00] puts it in the middle.
        lista = if (existe) lista.filterNot { it.clave == r.clave }
                else (lista + r).sortedBy { it.inicio }
        guardar()
        if (existe) cancelarAlarma(r) else agendar(r)
        return !existe
    }

    /** Sacarlo de la lista y cancelar su alarma. */
    fun quitar(r: Recordatorio) {
        lista = lista.filterNot { it.clave == r.clave }
        guardar()
        cancelarAlarma(r)
    }

    /** Vencidos: se sacan de la lista y se devuelven los recientes. */
    fun vencidos(ahora: Long = System.currentTimeMillis()): List<Recordatorio> {
        // Due once now reaches start minus ANTICIPO, so a 20:00 show is due from 19:59.
        val v = lista.filter { it.inicio - ANTICIPO <= ahora }
        if (v.isNotEmpty()) {
            // Every due entry leaves the list, including old ones that are not returned.
            lista = lista - v.toSet()
            guardar()
        }
        // Solo sirve lo reciente (menos de 10 min).
        return v.filter { it.inicio > ahora - 10 * 60_000 }
    }

    fun buscar(clave: String): Recordatorio? = lista.firstOrNull { it.clave == clave }

    // ── Persistencia (app) + alarmas del sistema (una por recordatorio) ──

    private fun guardar() {
        val arr = JSONArray()
        lista.forEach {
            arr.put(JSONObject()
                .put("canal", it.canalId)
                .put("nombre", it.canalNombre)
                .put("titulo", it.titulo)
                .put("inicio", it.inicio))
        }
        // Before iniciar, prefs is null and nothing is stored.
        prefs?.edit()?.putString("lista", arr.toString())?.apply()
    }

    private fun leer(arr: JSONArray): List<Recordatorio> =
        (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            // A missing canal or inicio throws, which makes iniciar fall back to an empty list; a
            // missing name or title is tolerated.
            Recordatorio(o.getString("canal"), o.optString("nombre"),
                o.optString("titulo"), o.getLong("inicio"))
        }

    /**
     * The request code comes from clave, so the same reminder always maps to the same
     * PendingIntent; with crear false it returns null if none exists.
     */
    private fun pendiente(c: Context, r: Recordatorio, crear: Boolean): PendingIntent? =
        PendingIntent.getBroadcast(
            c, r.clave.hashCode(),
            Intent(c, RecordatorioReceiver::class.java).putExtra("clave", r.clave),
            PendingIntent.FLAG_IMMUTABLE or
                if (crear) PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_NO_CREATE
        )

    private fun agendar(r: Recordatorio) {
        val c = contexto ?: return
        val am = c.getSystemService(AlarmManager::class.java) ?: return
        runCatching {
            // Failures from the alarm call are swallowed, so the reminder stays listed.
            am.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, r.inicio - ANTICIPO, pendiente(c, r, true)!!
            )
        }
    }

    private fun cancelarAlarma(r: Recordatorio) {
        val c = contexto ?: return
        val pi = pendiente(c, r, false) ?: return
        c.getSystemService(AlarmManager::class.java)?.cancel(pi)
    }
}
