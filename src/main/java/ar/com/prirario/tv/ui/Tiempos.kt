package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.reproductor.Diferido
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** "HH:mm" de un instante en epoch ms. */
fun hora(ms: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))

/** Un lapso en ms, en palabras ("30 min", "2 h 15 min"). */
fun lapso(ms: Long): String = Diferido.lapso(ms / 1000)

/** "20:00 – 21:30" */
fun Programa.horario(): String = "${hora(inicio)} – ${hora(fin)}"
