/*
 * Login form. The user field starts from usuarioSugerido and the password is masked. The button
 * passes both values to alIngresar along with a callback that ends the attempt. While an attempt
 * runs, the button reads "Ingresando…" and ignores presses, and the callback's message, or null,
 * becomes the error line under the button.
 */
package ar.com.prirario.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ar.com.prirario.tv.datos.Marca
import ar.com.prirario.tv.navegacion.focoInicial

/**
 * Ingreso con usuario y clave. [alIngresar] recibe una respuesta: null si entró, o el mensaje a
 * mostrar.
 */
@Composable
fun PantallaIngreso(
    usuarioSugerido: String,
    motivo: String?,
    alIngresar: (usuario: String, clave: String, alTerminar: (String?) -> Unit) -> Unit,
) {
    // Seeded from usuarioSugerido only on first composition; a later change of the parameter does
    // not replace what was typed.
    var usuario by remember { mutableStateOf(usuarioSugerido) }
    var clave by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var enviando by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().background(Colores.l0),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(Marca.actual.nombre, color = Colores.tinta, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Text("Ingresá con tu cuenta", color = Colores.tintaTenue, fontSize = 16.sp)
        // Shown above the fields only when a motivo is given.
        if (motivo != null) Text(motivo, color = Colores.atencion, fontSize = 15.sp)
        // El foco empieza en el primer campo que falta completar.
        OutlinedTextField(
            usuario, { usuario = it },
            Modifier.width(360.dp).focoInicial(si = usuarioSugerido.isEmpty()),
            label = { Text("Usuario") }, singleLine = true, shape = formaChica, colors = camposColores(),
        )
        // Takes the initial focus when a suggested user exists, since then only the password is
        // missing.
        OutlinedTextField(
            clave, { clave = it },
            Modifier.width(360.dp).focoInicial(si = usuarioSugerido.isNotEmpty()),
            label = { Text("Contraseña") }, singleLine = true, shape = formaChica, colors = camposColores(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        Boton(if (enviando) "Ingresando…" else "Ingresar", {
            // Blocks a second submit until alTerminar runs. If alIngresar never calls it, the
            // button stays in the sending state.
            if (!enviando) {
                enviando = true
                // Clears the previous message so that a retry does not show an old error while it
                // waits.
                error = null
                // The callback re-enables the button; a null mensaje leaves no error on screen.
                alIngresar(usuario, clave) { mensaje -> enviando = false; error = mensaje }
            }
        }, tipo = TipoBoton.PRINCIPAL)
        error?.let { Text(it, color = Colores.atencion, fontSize = 15.sp) }
    }
}
