package ar.com.prirario.tv.ui

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction

/**
 * Search box bound to busqueda; every keystroke writes the full text back, so anything reading it
 * recomposes.
 */
internal class PantallaGuiaBuscador(
    private val busqueda: MutableState<String>,
) {
    @Composable
    operator fun invoke(modificador: Modifier) {
        val valor = busqueda.value
        // Search only changes the keyboard's action key; no search handler is set here.
        val opcionesTeclado =
            KeyboardOptions(imeAction = ImeAction.Search)
        val colores = camposColores()
        val cambio: (String) -> Unit = { busqueda.value = it }
        OutlinedTextField(
            value = valor,
            onValueChange = cambio,
            modifier = modificador,
            placeholder = { Text("Buscar canal") },
            singleLine = true,
            keyboardOptions = opcionesTeclado,
            shape = formaChica,
            colors = colores,
        )
    }
}
