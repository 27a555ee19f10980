package ar.com.prirario.tv.datos

/** La lista de canales vigente en reproducción. */
object ListaEnReproduccion {
    /**
     * One shared value per process; stays empty until something assigns a list.
     */
    var canales: List<Canal> = emptyList()
}
