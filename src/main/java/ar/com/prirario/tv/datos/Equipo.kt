package ar.com.prirario.tv.datos

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build

/**
 * Qué es el equipo.
 *
 * • [esFireTv] se reconoce por el flag `amazon.hardware.fire_tv` o por un modelo que empieza
 *   con "AFT".
 */
object Equipo {
    const val PAQUETE_CELULAR = "ar.com.layer1.tv"
    const val PAQUETE_TV = "ar.com.layer1.androidtv"

    /** Se calcula una vez en [iniciar]. */
    @Volatile var esFireTv = false
        private set
    @Volatile var esTelevisor = false
        private set

    fun iniciar(c: Context) {
        // A Fire TV counts if it has the Amazon feature flag or its model starts with "AFT", even
        // when the flag is missing.
        esFireTv = c.packageManager.hasSystemFeature("amazon.hardware.fire_tv") ||
            Build.MODEL.startsWith("AFT")

        val modo = (c.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager)?.currentModeType
        // Fire TV is taken as a television even if the UI mode does not report television. The
        // leanback feature alone is also enough.
        esTelevisor = esFireTv ||
            modo == Configuration.UI_MODE_TYPE_TELEVISION ||
            c.packageManager.hasSystemFeature("android.software.leanback")
    }

    /** Por defecto [fire] se deduce del fabricante y el modelo; se explicita para probar las ramas. */
    fun nombreDe(
        fabricante: String,
        modelo: String,
        fire: Boolean = fabricante.equals("Amazon", true) || modelo.startsWith("AFT"),
    ): String {
        // Los Fire TV dicen "AFTMM": se muestra el nombre comercial.
        if (fire) return fireTv[modelo]?.let { "$it ($modelo)" } ?: "Fire TV ($modelo)"
        // Si el modelo ya dice la marca, repetirla solo ensucia la pantalla
        if (modelo.startsWith(fabricante, ignoreCase = true)) return modelo
        // trim drops the trailing space when the model is empty: "Sony" plus "" gives "Sony".
        return "$fabricante $modelo".trim()
    }

    /**
     * This passes the flag from iniciar instead of deducing it, so it reads false until iniciar
     * has run.
     */
    fun modelo(): String = nombreDe(Build.MANUFACTURER, Build.MODEL, esFireTv)

    /**
     * The order matters: appDeCelularEnTv takes priority over Fire TV.
     */
    fun plataforma(): String = when {
        appDeCelularEnTv -> "App de celular en TV"
        esFireTv -> "Fire TV"
        else -> "Android TV"
    }

    /**
     * Keys must match the model exactly, so "AFTSS" does not pick up "AFTSSS". Models not listed
     * fall back to "Fire TV (model)".
     */
    private val fireTv = mapOf(
        "AFTB" to "Fire TV (1.ª gen.)",
        "AFTS" to "Fire TV (2.ª gen.)",
        "AFTN" to "Fire TV (3.ª gen.)",
        "AFTM" to "Fire TV Stick (1.ª gen.)",
        "AFTT" to "Fire TV Stick (2.ª gen.)",
        "AFTSSS" to "Fire TV Stick (3.ª gen.)",
        "AFTSS" to "Fire TV Stick Lite",
        "AFTMM" to "Fire TV Stick 4K",
        "AFTKM" to "Fire TV Stick 4K (2.ª gen.)",
        "AFTKA" to "Fire TV Stick 4K Max",
        "AFTKRT" to "Fire TV Stick 4K Max (2.ª gen.)",
        "AFTKAUK002" to "Fire TV Stick HD",
        "AFTA" to "Fire TV Cube (1.ª gen.)",
        "AFTR" to "Fire TV Cube (2.ª gen.)",
        "AFTGAZL" to "Fire TV Cube (3.ª gen.)",
    )

    val appDeCelularEnTv: Boolean
        get() = false
}
