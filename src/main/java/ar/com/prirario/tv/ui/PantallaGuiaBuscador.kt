/*
 * Renders a single-line search field tied to a shared string state. Each edit is written straight
 * into busqueda, so any other code holding the same state sees the new filter text on its next
 * recomposition.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction

internal class PantallaGuiaBuscador(
    private val busqueda: MutableState<String>,
) {
    @Composable
    operator fun invoke(modificador: Modifier) {
        OutlinedTextField(
            value = busqueda.value,
            onValueChange = { busqueda.value = it },
            modifier = modificador,
            placeholder = { Text("Buscar canal") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            shape = formaChica,
            colors = camposColores(),
        )
    }
}
