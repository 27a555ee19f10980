package ar.com.prirario.tv.datos

/**
 * Un recordatorio: avisar antes de que empiece el programa elegido.
 * La clave (canal + hora de inicio) identifica el programa, así que el
 * mismo programa no se agenda dos veces.
 */
data class Recordatorio(
    val canalId: String,
    val canalNombre: String,
    val titulo: String,
    val inicio: Long     // epoch ms del inicio del programa
) {
    /**
     * Key is canalId@inicio; channel "a1" starting at 5000 gives "a1@5000".
     */
    val clave get() = "$canalId@$inicio"
}
