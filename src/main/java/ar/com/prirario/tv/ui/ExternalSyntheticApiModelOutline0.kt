package ar.com.prirario.tv.ui

import android.app.NotificationChannel
import android.app.PictureInPictureParams
import ar.com.prirario.tv.reproductor.ReproductorActivity

/**
 * Forwarders to platform APIs. NotificationChannel and PictureInPictureParams exist only from API
 * 26, so callers must check the SDK level first.
 */
object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(str: String, charSequence: CharSequence, i: Int): NotificationChannel =
        NotificationChannel(str, charSequence, i)

    @JvmStatic
    fun m(): PictureInPictureParams.Builder = PictureInPictureParams.Builder()

    @JvmStatic
    fun m_2() {
    }

    /**
     * Returns false when the activity could not enter picture-in-picture.
     */
    @JvmStatic
    fun m(reproductorActivity: ReproductorActivity, pictureInPictureParams: PictureInPictureParams): Boolean =
        reproductorActivity.enterPictureInPictureMode(pictureInPictureParams)
}
