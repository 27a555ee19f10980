package ar.com.prirario.tv.servicio

import android.content.Context

/**
 * Fachada del control remoto del TV. Desactivada ([disponible] = false): sus funciones lanzan
 * UnsupportedOperationException.
 */
object ControlRemotoTv {
    const val disponible = false
    /** Puerto por defecto del control. */
    const val PUERTO_CONTROL = 6466

    /**
     * Both functions always throw, whatever the arguments, so check disponible before calling
     * either.
     */
    fun iniciarVinculo(ctx: Context, ip: String): VinculoTv =
        throw UnsupportedOperationException()

    fun conectarControl(ctx: Context, ip: String, puerto: Int = PUERTO_CONTROL): ControlTv =
        throw UnsupportedOperationException()
}
