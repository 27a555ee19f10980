/*
 * Builds pieces of a TV home screen in Compose: a horizontal row of channel cards, a muted live
 * preview of one channel, and a short list of scheduled reminders. FilaCanales finds each
 * channel's current programme in the guide map and passes it to TarjetaCanal, which draws the
 * logo, an optional label, the title and a progress bar. VistaPrevia keeps one Motor per
 * composition, ties it to the lifecycle and to disposal, and reloads it after a pause whenever the
 * channel id or the blocked flag changes. The caller supplies the current time as `ahora`; nothing
 * here advances it.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.PlaybackException
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.datos.Recordatorio
import ar.com.prirario.tv.reproductor.Motor
import kotlinx.coroutines.delay

@Composable
fun FilaCanales(
    titulo: String,
    canales: List<Canal>,
    guia: Map<String, List<Programa>>,
    ahora: Long,
    alVer: (Canal) -> Unit,
    alEnfocar: (Canal) -> Unit,
    etiqueta: (Canal) -> String? = { null },
) {
    // An empty list draws nothing, not even the title, so the row leaves no gap.
    if (canales.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(titulo, color = Colores.tinta, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(end = 20.dp),
        ) {
            // Cards are keyed by channel id so they keep their state when the list changes;
            // duplicate ids make LazyRow throw.
            items(canales, key = { it.id }) { canal ->
                val programa = guia[canal.id]?.firstOrNull { ahora >= it.inicio && ahora < it.fin }
                // The programme passed in is the first whose half-open range [inicio, fin) holds
                // ahora. For example, a 20:00–21:00 show matches at 20:00 but not at 21:00. A
                // channel with no guide entry gets null.
                TarjetaCanal(
                    canal,
                    programa,
                    ahora,
                    etiqueta(canal),
                    { alVer(canal) },
                    { alEnfocar(canal) },
                )
            }
        }
    }
}

/** Tarjeta del canal con su logo, un rótulo opcional y el programa en curso. */
@Composable
internal fun TarjetaCanal(
    canal: Canal,
    programa: Programa?,
    ahora: Long,
    rotulo: String?,
    alVer: () -> Unit,
    alEnfocar: () -> Unit,
) {
    Tocable(alVer, Modifier.width(230.dp), fondo = Colores.l1, forma = forma, alFoco = alEnfocar) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f)
                    .background(Colores.l2),
                contentAlignment = Alignment.Center,
            ) {
                // The logo fills 55% of the width of a 2:1 box, and the label sits over its
                // top-left corner.
                LogoCanal(canal, Modifier.fillMaxWidth(0.55f).aspectRatio(16f / 9f))
                if (rotulo != null) {
                    Text(
                        rotulo,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(8.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(Colores.l0.copy(alpha = 0.8f))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        color = Colores.tinta,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    "${canal.numero} · ${canal.nombre}",
                    color = Colores.tintaTenue,
                    fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // Without a current programme, the channel's group fills the title line.
                Text(
                    programa?.titulo ?: canal.grupo,
                    color = Colores.tinta,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                if (programa != null) {
                    // This is the elapsed fraction of the show. With inicio 1000, fin 3000 and
                    // ahora 1500, it is 500 / 2000 = 0.25. When the programme comes from
                    // FilaCanales it is always at least 0 and below 1.
                    val progreso =
                        (ahora - programa.inicio).toFloat() / (programa.fin - programa.inicio)
                    BarraAvance(progreso, Modifier.padding(top = 6.dp), altura = 4.dp)
                } else {
                    // 10 dp matches the bar's 6 dp top padding plus its 4 dp height, so cards with
                    // and without a programme are the same height.
                    Box(Modifier.height(10.dp))
                }
            }
        }
    }
}

/** Vista previa del canal en vivo (sin sonido). En modo de inspección muestra solo el logo. */
@Composable
fun VistaPrevia(canal: Canal?, bloqueado: Boolean, modifier: Modifier = Modifier) {
    val modoInspeccion = LocalInspectionMode.current
    // In inspection mode the function returns before any remember or effect, so no player is
    // created.
    if (modoInspeccion) {
        Box(
            modifier = modifier.clip(forma).background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            if (canal != null) LogoCanal(canal, Modifier.fillMaxWidth(0.3f).aspectRatio(16f / 9f))
        }
        return
    }
    val contexto = LocalContext.current
    var falla by remember { mutableStateOf(false) }
    // Canal que se está reproduciendo; no es estado observable.
    val estado = remember { object { var canal: Canal? = null } }
    // The Motor is built once per composition and muted.
    val motor = remember {
        Motor(contexto).apply {
            player.volume = 0f // sin sonido
            oyente = object : Motor.Oyente {
                override fun alFallar(
                    motivo: String,
                    error: PlaybackException,
                    reintento: Int,
                ) {
                    // Setting falla removes the PlayerView so only the logo shows. It stays set
                    // until the next channel or blocked change clears it.
                    falla = true
                    detener()
                }
            }
        }
    }
    // Al salir de la composición se suelta el reproductor, con sus decodificadores.
    DisposableEffect(motor) { onDispose { motor.liberar() } }

    // Detener el flujo cuando la app pasa a segundo plano y reanudarlo al volver.
    val ciclo = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so a new owner re-registers the observer. On removal it unregisters
    // and stops playback.
    DisposableEffect(ciclo) {
        val observador = LifecycleEventObserver { _, evento ->
            when (evento) {
                Lifecycle.Event.ON_STOP -> motor.detener()
                // estado.canal is null while waiting, when blocked or with no channel, so ON_START
                // only resumes a stream that was really loaded.
                Lifecycle.Event.ON_START -> if (estado.canal != null) motor.reanudar()
                else -> {}
            }
        }
        ciclo.addObserver(observador)
        onDispose {
            ciclo.removeObserver(observador)
            motor.detener()
        }
    }

    // Espera antes de cargar el canal.
    LaunchedEffect(canal?.id, bloqueado) {
        // Each key change first stops the previous stream and clears the failure and loaded
        // channel, so a blocked or null channel is left silent.
        motor.detener()
        falla = false
        estado.canal = null
        if (canal == null || bloqueado) return@LaunchedEffect
        // A key change cancels this effect during the wait, so quick focus moves load only the
        // channel held for 900 ms. For example, with three channels focused 300 ms apart, only the
        // last loads, 900 ms after it was reached.
        delay(900)
        // This is set before cargar so an ON_START that arrives afterwards resumes this channel.
        estado.canal = canal
        motor.cargar(canal)
        // Si la app pasó a segundo plano durante la espera, queda detenido hasta ON_START.
        if (!ciclo.currentState.isAtLeast(Lifecycle.State.STARTED)) motor.detener()
    }

    Box(
        modifier = modifier.clip(forma).background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // Logo detrás (se ve antes de que abra el stream).
        if (canal != null) {
            LogoCanal(canal, Modifier.fillMaxWidth(0.3f).aspectRatio(16f / 9f))
        }
        if (canal != null && !bloqueado && !falla) {
            // The factory runs each time the view enters the composition, for instance after falla
            // or bloqueado clears, and reattaches motor.player.
            AndroidView(
                factory = {
                    PlayerView(it).apply {
                        useController = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        // A transparent shutter lets the logo behind show until video frames
                        // arrive.
                        setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                        player = motor.player
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        // When blocked, no player is shown, only the logo with this notice at the bottom.
        if (bloqueado) {
            Text(
                "Con control parental",
                modifier = Modifier.align(Alignment.BottomCenter).padding(8.dp),
                color = Colores.tintaTenue,
                fontSize = 13.sp,
            )
        }
    }
}

/** "Te aviso cuando empiecen": recordatorios programados. */
@Composable
fun ListaRecordatorios(
    lista: List<Recordatorio>,
    ahora: Long,
    alQuitar: (Recordatorio) -> Unit,
) {
    // With no reminders the whole section, title included, is left out.
    if (lista.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "Te aviso cuando empiecen",
            color = Colores.tinta,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // At most six reminders are drawn, and the rest are not mentioned.
        for (recordatorio in lista.take(6)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(forma)
                    .background(Colores.l1)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        recordatorio.titulo,
                        color = Colores.tinta,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // The countdown appears only for a start still in the future. A start equal to
                    // or before ahora shows just the clock time.
                    val cuando = if (recordatorio.inicio > ahora) {
                        " · empieza en ${lapso(recordatorio.inicio - ahora)}"
                    } else {
                        ""
                    }
                    Text(
                        "${recordatorio.canalNombre} · ${hora(recordatorio.inicio)}$cuando",
                        color = Colores.tintaTenue,
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                // Removal is handed to the caller. This list changes only when the caller passes a
                // new one.
                Boton("Quitar", { alQuitar(recordatorio) })
            }
        }
    }
}
