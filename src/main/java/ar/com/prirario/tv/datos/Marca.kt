package ar.com.prirario.tv.datos

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import org.json.JSONObject

/**
 * La marca del portal: nombre, color y logo. `fijar` recibe el
 * `datos.marca` del portal y lo persiste para el siguiente arranque.
 */
object Marca {
    /** Marca por defecto: Layer One TV, sin logo. */
    const val NOMBRE_LAYER_ONE = "Layer One TV"
    const val COLOR_LAYER_ONE = 0xFFE3304A.toInt()

    data class Datos(
        val nombre: String = NOMBRE_LAYER_ONE,
        val color: Int = COLOR_LAYER_ONE,
        /** logo_empresa gana sobre icono_png. "" = sin logo. */
        val logo: String = "",
        /** logo_forma = "ancho": logo en formato ancho. */
        val ancho: Boolean = false,
        /** logo_placa: el logo va sobre una placa. */
        val placa: Boolean = false,
    ) {
        /**
         * True only for the default name, the default color and no logo together; ancho and placa
         * are ignored here.
         */
        val esLayerOne: Boolean
            get() = nombre == NOMBRE_LAYER_ONE && color == COLOR_LAYER_ONE && logo.isEmpty()
    }

    private const val FILE = "marca"
    private val actualState = mutableStateOf(Datos())
    val actual: Datos get() = actualState.value
    private var prefs: SharedPreferences? = null

    fun iniciar(contexto: Context) {
        // Later calls do nothing. Until the first call, fijar changes the state but stores
        // nothing.
        if (prefs != null) return
        val p = contexto.applicationContext
            .getSharedPreferences(FILE, Context.MODE_PRIVATE)
        prefs = p
        // A stored value that fails to parse is dropped and the defaults stay.
        p.getString("json", null)?.let { runCatching { actualState.value = leer(JSONObject(it)) } }
    }

    /** Aplica un `datos.marca` del portal (fila o null). Idempotente:
     *  solo persiste si algo cambió. */
    fun fijar(j: JSONObject?) {
        if (j == null) return
        val nueva = runCatching { leer(j) }.getOrNull() ?: return
        if (nueva == actualState.value) return
        actualState.value = nueva
        // Keeps the raw portal JSON rather than Datos, so the next start reapplies the rules in
        // leer.
        prefs?.edit()?.putString("json", j.toString())?.apply()
    }

    private fun leer(j: JSONObject): Datos {
        // A missing or unparseable color falls back to the default, so it looks the same as no
        // company color.
        val color = runCatching { Color.parseColor(j.optString("color")) }
            .getOrDefault(COLOR_LAYER_ONE)
        // Blank text and the literal text "null" both count as absent.
        val logoEmpresa = j.optString("logo_empresa").takeIf { it.isNotBlank() && it != "null" }
        // Sin logo_empresa, icono_png solo se usa si la empresa tiene
        // color propio.
        val logo = when {
            logoEmpresa != null -> logoEmpresa
            color != COLOR_LAYER_ONE ->
                j.optString("icono_png").takeIf { it.isNotBlank() && it != "null" }
            else -> null
        }
        return Datos(
            nombre = j.optString("nombre").ifBlank { NOMBRE_LAYER_ONE },
            color = color,
            logo = logo ?: "",
            // Los ajustes del logo solo valen con logo_empresa.
            ancho = logoEmpresa != null && j.optString("logo_forma") == "ancho",
            placa = logoEmpresa != null && j.optBoolean("logo_placa"),
        )
    }
}
