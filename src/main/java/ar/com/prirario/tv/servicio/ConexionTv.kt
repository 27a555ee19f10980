package ar.com.prirario.tv.servicio

import java.io.File

/**
 * Conexión de depuración hacia un TV.
 */
interface ConexionTv : AutoCloseable {
    /** Nombre del modelo del TV. */
    val nombre: String
    /** Si es Fire TV / Fire OS. */
    val esFireTv: Boolean
    /** Versión instalada del paquete de la app, o null si no está. */
    fun version(paquete: String): Int?
    /** Instala (reemplaza) un APK en el TV. */
    fun instalar(apk: File)
    /** Apaga la depuración del TV. */
    fun apagarDepuracion()
    /** Abre una app con extras en el TV. */
    fun abrir(componente: String, extras: Map<String, String> = emptyMap())
    /** Desinstala un paquete del TV. */
    fun desinstalar(paquete: String)
    /**
     * Use with use { } so the connection closes even when install or open throws.
     */
    override fun close()
}
