package ar.com.prirario.tv.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Red
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** El logo del canal (de `canal.logo`); sin logo, o mientras no llega, su número y nombre. */
@Composable
fun LogoCanal(canal: Canal, modifier: Modifier = Modifier) {
    val imagen by produceState<ImageBitmap?>(null, canal.logo) {
        if (canal.logo.isNotEmpty()) value = withContext(Dispatchers.IO) {
            runCatching { Red.abrir(canal.logo) { BitmapFactory.decodeStream(it) }?.asImageBitmap() }.getOrNull()
        }
    }
    Box(modifier, contentAlignment = Alignment.Center) {
        val img = imagen
        if (img != null) {
            Image(img, canal.nombre, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        } else {
            Text(
                "${canal.numero}\n${canal.nombre}",
                color = Colores.tintaTenue,
                fontSize = 11.sp,
                lineHeight = 12.sp,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
