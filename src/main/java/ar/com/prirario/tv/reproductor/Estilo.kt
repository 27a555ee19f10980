/*
 * Builds fonts, ARGB colors and View factories for the player's View-based interface from one
 * Context. Fonts load lazily and fall back to platform defaults. Buttons depend on dp for sizing
 * and read the animation setting lazily, once per instance, on their first focus change.
 */
package ar.com.prirario.tv.reproductor

import android.content.Context
import android.graphics.Typeface
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import androidx.core.content.res.ResourcesCompat
import ar.com.prirario.tv.R
import ar.com.prirario.tv.ui.Colores

/**
 * Letras, colores y fábricas de vistas para la interfaz basada en View.
 */
class Estilo(private val contexto: Context) {

    /**
     * Loaded on first use. If getFont returns null, the platform default is used instead.
     */
    val letra: Typeface by lazy { ResourcesCompat.getFont(contexto, R.font.figtree_regular) ?: Typeface.DEFAULT }
    val letraNegrita: Typeface by lazy { ResourcesCompat.getFont(contexto, R.font.figtree_bold) ?: Typeface.DEFAULT_BOLD }
    val letraSemi: Typeface by lazy { ResourcesCompat.getFont(contexto, R.font.figtree_semibold) ?: Typeface.DEFAULT_BOLD }
    /**
     * Converted to ARGB ints once, at construction, because View setters take ints rather than
     * Compose colors.
     */
    val tinta = Colores.tinta.toArgb()
    val tenue = Colores.tintaTenue.toArgb()
    val apagada = Colores.tintaApagada.toArgb()
    val fondoPanel = R.drawable.panel_reproductor

    /** False si la escala de duración de animaciones del sistema es 0. */
    private val animacionesActivas by lazy {
        // If reading the setting throws, animations are treated as active.
        runCatching {
            Settings.Global.getFloat(contexto.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f
        }.getOrDefault(true)
    }

    /**
     * Converts dp to pixels and truncates the result. For example, 44 dp at density 2.0 gives 88
     * px.
     */
    fun dp(v: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), contexto.resources.displayMetrics).toInt()

    /**
     * The size is in sp, so it follows the user's font scale.
     */
    fun texto(tamano: Float, color: Int, negrita: Boolean = false) = TextView(contexto).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, tamano)
        setTextColor(color)
        typeface = if (negrita) letraNegrita else letra
    }

    /** Botón de vidrio que se agranda un poco al enfocarlo. */
    fun boton(etiqueta: String, icono: Int = 0, accion: () -> Unit) = Button(contexto).apply {
        text = etiqueta
        isAllCaps = false
        typeface = letraSemi
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        setTextColor(tinta)
        setBackgroundResource(R.drawable.boton_reproductor)
        // Sin animador de estado: la escala al enfocar la maneja el listener de foco.
        stateListAnimator = null
        // Both are set because TextView's minHeight and View's minimumHeight are separate
        // constraints.
        minHeight = dp(44)
        minimumHeight = dp(44)
        setPadding(dp(14), 0, dp(14), 0)
        if (icono != 0) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(icono, 0, 0, 0)
            compoundDrawablePadding = dp(8)
            gravity = Gravity.CENTER
        }
        // Gaining focus scales the button to 1.04 and losing it returns to 1. With animations off,
        // the scale stays at 1.
        setOnFocusChangeListener { v, en ->
            val escala = when {
                !animacionesActivas -> 1f
                en -> 1.04f
                else -> 1f
            }
            v.animate().scaleX(escala).scaleY(escala).setDuration(120).start()
        }
        setOnClickListener { accion() }
    }
}
