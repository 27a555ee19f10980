/*
 * A vertical panel over the stream that shows the channel, the program now airing with its times,
 * minutes left and a progress bar, its description, and the next program. mostrar fills it through
 * completar, makes it visible, focuses the close button and schedules ocultarLuego to hide it
 * after 20 seconds. ocultar hides it and cancels that pending hide, so a later mostrar starts a
 * fresh countdown. Tapping the panel hides it, and the close button also calls alCerrar.
 */
package ar.com.prirario.tv.reproductor

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.ui.Colores
import java.text.SimpleDateFormat
import java.util.Locale

// Panel de info sobre el streaming. Informa y se apaga solo.
class PanelInfo(
    contexto: Context,
    estilo: Estilo,
    private val alCerrar: () -> Unit
) : LinearLayout(contexto) {

    private val canal: TextView
    private val titulo: TextView
    private val horario: TextView
    private val avance: View
    private val barra: FrameLayout
    private val descripcion: TextView
    private val sigue: TextView
    private val botonCerrar: Button
    /**
     * It is a single instance so that removeCallbacks cancels the exact runnable that mostrar
     * posted.
     */
    private val ocultarLuego = Runnable { ocultar() }

    init {
        orientation = VERTICAL
        setBackgroundResource(estilo.fondoPanel)
        setPadding(estilo.dp(26), estilo.dp(22), estilo.dp(26), estilo.dp(22))
        elevation = estilo.dp(12).toFloat()

        canal = estilo.texto(14f, estilo.tenue)
        titulo = estilo.texto(26f, estilo.tinta, negrita = true).apply {
            setPadding(0, estilo.dp(4), 0, estilo.dp(2))
        }
        horario = estilo.texto(14f, estilo.tenue)

        // barra de progreso del programa
        avance = View(contexto).apply {
            setBackgroundColor(estilo.tinta)
        }
        barra = FrameLayout(contexto).apply {
            setBackgroundColor(Colores.l3.toArgb())
            // avance starts with width 0, and completar later sets its width as a fraction of
            // barra's width.
            addView(avance, FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT))
        }
        descripcion = estilo.texto(16f, estilo.tinta).apply {
            setPadding(0, estilo.dp(12), 0, 0)
            maxLines = 8
            setLineSpacing(0f, 1.15f)
        }
        sigue = estilo.texto(14f, estilo.tenue).apply {
            setPadding(0, estilo.dp(12), 0, 0)
        }
        botonCerrar = estilo.boton("Cerrar") { ocultar(); alCerrar() }

        addView(canal)
        addView(titulo)
        addView(horario)
        addView(barra, LayoutParams(LayoutParams.MATCH_PARENT, estilo.dp(4)).apply {
            topMargin = estilo.dp(8)
        })
        addView(descripcion)
        addView(sigue)
        addView(botonCerrar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = estilo.dp(14)
        })
        // The panel starts hidden, and only mostrar makes it visible.
        visibility = GONE
        setOnClickListener { ocultar() }
    }

    val visible: Boolean get() = visibility == VISIBLE

    fun mostrar(c: Canal, programas: List<Programa>?) {
        completar(c, programas)
        visibility = VISIBLE
        botonCerrar.requestFocus()
        // Removing any pending hide first keeps two timers from running, so the 20-second
        // countdown restarts from this call.
        removeCallbacks(ocultarLuego)
        postDelayed(ocultarLuego, 20_000)
    }

    fun ocultar() {
        visibility = GONE
        removeCallbacks(ocultarLuego)
    }

    /**
     * It is public and leaves the hide timer alone, so it can refresh the text of a panel that is
     * already showing.
     */
    fun completar(c: Canal, programas: List<Programa>?) {
        val ahora = System.currentTimeMillis()
        val (actual, siguiente) = Guia.ahoraYDespues(programas, ahora)
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())

        canal.text = "${c.numero} · ${c.nombre} · ${c.grupo}"
        if (actual != null) {
            titulo.text = actual.titulo
            // This rounds up to whole minutes, so 60_001 ms left gives 2 and exactly 60_000 ms
            // gives 1.
            val restantes = ((actual.fin - ahora + 59_999) / 60_000).toInt()
            // A value of 60 or more is split into hours and minutes, so 75 becomes "1 h 15 min".
            horario.text = fmt.format(actual.inicio) + " – " + fmt.format(actual.fin) +
                " · faltan " + (if (restantes >= 60) "${restantes / 60} h ${restantes % 60}" else "$restantes") + " min"
            // medimos acá, ya renderizado el panel (el width puede ser 0 recién creado)
            val frac = ((ahora - actual.inicio).toFloat() /
                (actual.fin - actual.inicio).toFloat()).coerceIn(0f, 1f)
            // frac is clamped to 0..1, so a program that has not started or is already over draws
            // an empty or full bar. For example, a program from 10:00 to 11:00 seen at 10:15 gives
            // 0.25, which fills 100 px of a 400 px bar.
            barra.post {
                avance.layoutParams = avance.layoutParams.apply { width = (barra.width * frac).toInt() }
                avance.requestLayout()
            }
            barra.visibility = VISIBLE
            descripcion.text = actual.descripcion.ifBlank { "Sin descripción en la guía." }
        } else {
            titulo.text = "Sin información de programación"
            horario.text = "La guía no tiene datos de este canal para este momento."
            barra.visibility = GONE
            descripcion.text = ""
        }
        // The view is hidden when the text is empty, which covers the case with no current
        // program, so it takes no space.
        descripcion.visibility = if (descripcion.text.isEmpty()) GONE else VISIBLE
        sigue.text = if (siguiente != null)
            "Después · " + fmt.format(siguiente.inicio) + "  " + siguiente.titulo else ""
        // The next-program line is hidden the same way when the guide has no following entry.
        sigue.visibility = if (sigue.text.isEmpty()) GONE else VISIBLE
    }
}
