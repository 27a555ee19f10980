package ar.com.prirario.tv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.reproductor.Diferido
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** "HH:mm" de un instante en epoch ms. */
fun hora(ms: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))

/** Un lapso en ms, en palabras ("30 min", "2 h 15 min"). */
fun lapso(ms: Long): String = Diferido.lapso(ms / 1000)

/** "20:00 – 21:30" */
fun Programa.horario(): String = "${hora(inicio)} – ${hora(fin)}"

/** La hora de la pantalla (epoch ms), al día cada 30 s. */
@Composable
fun rememberAhora(): MutableLongState {
    val ahora = remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) {
        while (true) { delay(30_000); ahora.longValue = System.currentTimeMillis() }
    }
    return ahora
}
