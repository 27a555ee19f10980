package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Programa

/** Clic en un programa: si está en curso se ve el canal; si no, se muestra su info. */
internal class AccionPrograma(private val enCurso: Boolean, private val alVer: (Canal) -> Unit, private val canal: Canal, private val alInfo: (Canal, Programa) -> Unit, private val programa: Programa) : () -> Unit {
    override fun invoke() {
        // enCurso is fixed at construction, so the choice reflects airing status when the handler
        // was built, not when clicked.
        if (enCurso) alVer(canal) else alInfo(canal, programa)
    }
}
