package ar.com.prirario.tv.ui

import androidx.compose.ui.graphics.Color
import ar.com.prirario.tv.datos.Marca

/**
 * The brand color is read again on each access. The other colors are fixed.
 */
object Colores {
    // Superficies, de la más oscura a la más clara.
    val l0 = Color(0xFF0A0F14)
    val l1 = Color(0xFF111921)
    val l2 = Color(0xFF1A242E)
    val l3 = Color(0xFF243140)

    val filete = Color(0xFF2A3744)

    val tinta = Color(0xFFEEF2F6)
    val tintaTenue = Color(0xFF97A5B3)
    val tintaApagada = Color(0xFF6B7987)

    // Color de la marca actual.
    val marca get() = Color(Marca.actual.color)
    val foco = Color(0xFF7FB2FF)

    val atencion = Color(0xFFE3A63A)
    val bien = Color(0xFF3CC08C)
}
