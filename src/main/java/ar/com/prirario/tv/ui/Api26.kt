package ar.com.prirario.tv.ui

import android.app.NotificationChannel
import android.app.PictureInPictureParams
import ar.com.prirario.tv.reproductor.ReproductorActivity

/**
 * Static wrappers that build NotificationChannel and PictureInPictureParams.Builder, and put
 * ReproductorActivity into picture-in-picture. Both classes exist only from API 26, so callers
 * must check the SDK level first.
 */
object Api26 {
    @JvmStatic
    fun canalDeNotificacion(id: String, nombre: CharSequence, importancia: Int): NotificationChannel =
        NotificationChannel(id, nombre, importancia)

    @JvmStatic
    fun parametrosPip(): PictureInPictureParams.Builder = PictureInPictureParams.Builder()

    @JvmStatic
    fun m_2() {
    }

    /**
     * Returns false when the activity could not enter picture-in-picture.
     */
    @JvmStatic
    fun entrarEnPip(reproductorActivity: ReproductorActivity, pictureInPictureParams: PictureInPictureParams): Boolean =
        reproductorActivity.enterPictureInPictureMode(pictureInPictureParams)
}
