package ar.com.prirario.tv.servicio

/**
 * Vínculo con el televisor que se completa con el código que este muestra.
 */
interface VinculoTv : AutoCloseable {
    /** Ingresa el código que muestra el televisor y da la vinculación por terminada. */
    fun terminar(codigo: String)

    /** Cierra la sesión. */
    override fun close()
}
