package ar.com.prirario.tv.ui

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

/**
 * El carril de programas de una fila, cada uno ubicado por su hora dentro de la ventana. En la
 * fila [objetivo], [primero] va en el programa en curso (o el primero visible).
 */
@Composable
internal fun BoxWithConstraintsScope.DetalleFila(
    programas: List<Programa>,
    canal: Canal,
    objetivo: String,
    verCanal: (Canal) -> Unit,
    alEnfocar: (Canal, Programa?) -> Unit,
    inicio: Long,
    ahora: Long,
    fin: Long,
    duracion: Long,
    primero: FocusRequester,
    elegido: Pair<Canal, Programa?>?,
    alInfo: (Canal, Programa?) -> Unit,
) {
    val visibles = programas.filter { it.fin > inicio && it.inicio < fin }
    val enFoco = Modifier.focusRequester(primero).takeIf { canal.id == objetivo } ?: Modifier
    if (visibles.isEmpty()) {
        // Sin guía (o nada en esta ventana): un bloque que igual abre el canal.
        val abrir = if (programas.isEmpty()) AbrirCanalDesdeBloque(verCanal, canal) else AbrirCanal(verCanal, canal)
        Tocable(abrir, Modifier.fillMaxSize().padding(3.dp).then(enFoco), fondo = Colores.l1, forma = formaChica,
            alFoco = EnfocarCanal(alEnfocar, canal)) {
            Text(canal.nombre, Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = Colores.tintaTenue, maxLines = 1)
        }
        return
    }
    val conFoco = visibles.firstOrNull { it.inicio <= ahora && ahora < it.fin } ?: visibles.first()
    for (p in visibles) {
        val desde = maxOf(p.inicio, inicio)
        val hasta = minOf(p.fin, fin)
        val enCurso = p.inicio <= ahora && ahora < p.fin
        val esElegido = elegido?.first?.id == canal.id && elegido.second == p
        Tocable(
            AccionPrograma(enCurso, verCanal, canal, alInfo, p),
            Modifier
                .offset(x = maxWidth * ((desde - inicio).toFloat() / duracion))
                .width(maxWidth * ((hasta - desde).toFloat() / duracion))
                .fillMaxHeight()
                .padding(3.dp)
                .then(if (p == conFoco) enFoco else Modifier),
            fondo = if (esElegido) Colores.l3 else if (enCurso) Colores.l2 else Colores.l1,
            forma = formaChica,
            alFoco = EnfocarPrograma(alEnfocar, canal, p),
        ) {
            Column(Modifier.padding(horizontal = 10.dp, vertical = 5.dp)) {
                Text(p.titulo, color = Colores.tinta, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(p.horario(), color = Colores.tintaTenue, fontSize = 12.sp, maxLines = 1)
            }
        }
    }
}
