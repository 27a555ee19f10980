package ar.com.prirario.tv.servicio

import android.app.NotificationChannel
import android.app.PictureInPictureParams

import ar.com.prirario.tv.reproductor.ReproductorActivity

/**
 * Static wrappers that build NotificationChannel and PictureInPictureParams.Builder, and put
 * ReproductorActivity into picture-in-picture.
 */
object ActualizadorExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(id: String, nombre: CharSequence, importancia: Int): NotificationChannel =
        NotificationChannel(id, nombre, importancia)

    @JvmStatic
    fun m(): PictureInPictureParams.Builder = PictureInPictureParams.Builder()

    @JvmStatic
    fun m_2() {
    }

    @JvmStatic
    fun m(reproductorActivity: ReproductorActivity, pictureInPictureParams: PictureInPictureParams): Boolean =
        reproductorActivity.enterPictureInPictureMode(pictureInPictureParams)
}
