package ar.com.prirario.tv.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Forma de tarjetas y paneles. */
val forma = RoundedCornerShape(14.dp)

/** Forma de botones y campos. */
val formaChica = RoundedCornerShape(10.dp)
