package ar.com.prirario.tv.ui

import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable

/** Colores de los campos de texto, sobre el fondo oscuro. */
@Composable
fun camposColores(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Colores.tinta,
    unfocusedTextColor = Colores.tinta,
    focusedContainerColor = Colores.l1,
    unfocusedContainerColor = Colores.l1,
    focusedBorderColor = Colores.foco,
    unfocusedBorderColor = Colores.filete,
    cursorColor = Colores.foco,
    focusedLabelColor = Colores.foco,
    unfocusedLabelColor = Colores.tintaTenue,
    focusedPlaceholderColor = Colores.tintaApagada,
    unfocusedPlaceholderColor = Colores.tintaApagada,
)
