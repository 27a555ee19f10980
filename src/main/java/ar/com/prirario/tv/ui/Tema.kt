/*
 * Builds the app's dark Material 3 theme from a color scheme mapped from Colores and a typography
 * in which every style uses the Letra family. TemaLayerOne applies both through MaterialTheme,
 * then also overrides LocalTextStyle inside it, so text that takes no typography slot gets the
 * same family.
 */
package ar.com.prirario.tv.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import ar.com.prirario.tv.R

/**
 * Each Figtree resource is tied to one weight, and Compose picks the nearest listed weight when a
 * style asks for another.
 */
val Letra = FontFamily(
    Font(R.font.figtree_regular, FontWeight.Normal),
    Font(R.font.figtree_medium, FontWeight.Medium),
    Font(R.font.figtree_semibold, FontWeight.SemiBold),
    Font(R.font.figtree_bold, FontWeight.Bold)
)

/**
 * copy keeps size, weight, line height and spacing, and only the family changes.
 */
private fun TextStyle.conLetra() = copy(fontFamily = Letra)

/**
 * Each of the fifteen listed styles is rebuilt with Letra, and any style omitted here would keep
 * the default family.
 */
private fun Typography.conLetra() = Typography(
    displayLarge = displayLarge.conLetra(), displayMedium = displayMedium.conLetra(),
    displaySmall = displaySmall.conLetra(), headlineLarge = headlineLarge.conLetra(),
    headlineMedium = headlineMedium.conLetra(), headlineSmall = headlineSmall.conLetra(),
    titleLarge = titleLarge.conLetra(), titleMedium = titleMedium.conLetra(),
    titleSmall = titleSmall.conLetra(), bodyLarge = bodyLarge.conLetra(),
    bodyMedium = bodyMedium.conLetra(), bodySmall = bodySmall.conLetra(),
    labelLarge = labelLarge.conLetra(), labelMedium = labelMedium.conLetra(),
    labelSmall = labelSmall.conLetra()
)

/** Tema oscuro de la app, con la familia tipográfica Letra en todos los estilos. */
@Composable
fun TemaLayerOne(contenido: @Composable () -> Unit) {
    // Color slots not set here keep their darkColorScheme defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Colores.tinta,
            onPrimary = Colores.l0,
            secondary = Colores.foco,
            background = Colores.l0,
            onBackground = Colores.tinta,
            surface = Colores.l1,
            onSurface = Colores.tinta,
            surfaceVariant = Colores.l2,
            onSurfaceVariant = Colores.tintaTenue,
            error = Colores.atencion,
            outline = Colores.filete
        ),
        typography = Typography().conLetra()
    ) {
        // Copies the current text style and swaps only its family, so Text with no explicit style
        // also renders in Letra.
        CompositionLocalProvider(LocalTextStyle provides LocalTextStyle.current.copy(fontFamily = Letra)) {
            contenido()
        }
    }
}
