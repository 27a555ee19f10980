package ar.com.prirario.tv.datos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import java.io.ByteArrayOutputStream

/**
 * Lee la foto elegida, la achica para que el lado mayor ronde [LADO] px y la devuelve en JPEG.
 */
object FotoElegida {
    private const val LADO = 1024

    fun leer(contexto: Context, uri: Uri): ByteArray {
        val bmp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(contexto.contentResolver, uri)) { dec, info, _ ->
                val escala = minOf(1f, LADO.toFloat() / maxOf(info.size.width, info.size.height))
                dec.setTargetSize(
                    (info.size.width * escala).toInt().coerceAtLeast(1),
                    (info.size.height * escala).toInt().coerceAtLeast(1),
                )
                // Bitmap en memoria común: después se comprime y se recicla.
                dec.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            }
        } else {
            // ImageDecoder nació en el API 28: por debajo hay que leer dos veces, primero el tamaño
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This pass only fills outWidth and outHeight; no bitmap is decoded.
            contexto.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
            var muestreo = 1
            // Keeps doubling while half the side is still at least LADO: 4000 gives 4, so 1000 px.
            // If the bounds could not be read, it stays 1.
            while (maxOf(opts.outWidth, opts.outHeight) / (muestreo * 2) >= LADO) muestreo *= 2
            contexto.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = muestreo })
            }
        } ?: throw IllegalArgumentException("No se pudo leer la foto.")
        return ByteArrayOutputStream().use { salida ->
            bmp.compress(Bitmap.CompressFormat.JPEG, 88, salida)
            // The bitmap is not used after it is compressed, so its memory is freed here.
            bmp.recycle()
            salida.toByteArray()
        }
    }
}
