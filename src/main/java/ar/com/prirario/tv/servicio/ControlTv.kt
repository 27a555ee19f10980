package ar.com.prirario.tv.servicio

/**
 * Control de una app en un TV.
 */
interface ControlTv : AutoCloseable {
    /** Modelo de la TV. */
    val modelo: String
    /** App que está en primer plano. */
    val appActual: String?
    /** Texto de diagnóstico de la conexión. */
    val diagnostico: String
    /** Historial de lo enviado, con su resultado. */
    val historial: String
    /** Momento del último aviso. */
    val ultimoAviso: Long
    /** Motivo del corte de la conexión, si hubo. */
    val motivoCorte: String
    val abierto: Boolean

    /** Abre el **enlace** en el TV. */
    fun abrir(enlace: String)
    fun tecla(codigo: Int)
    fun texto(t: String)
    /**
     * Use with use { } so the connection is released even if sending a key or text throws.
     */
    override fun close()
}
