package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.TvEnRed

/** El paso de la pantalla Tv en el que está el flujo. */
sealed interface PasoTv {
    /**
     * A bare Buscando() means no TVs found yet, the search not finished and no error.
     */
    data class Buscando(val encontrados: List<TvEnRed> = emptyList(), val terminado: Boolean = false, val error: String? = null) : PasoTv
    data class Opciones(val nombre: String, val usuario: String?, val tieneAppDeCelular: Boolean) : PasoTv
    /**
     * All fields are val, so changing enviando or error takes copy() and yields a new, unequal
     * PasoTv.
     */
    data class Vincular(val tv: TvEnRed, val error: String? = null, val enviando: Boolean = false) : PasoTv
    data class GuiaDepuracion(val tv: TvEnRed) : PasoTv
    data class Conectando(val tv: TvEnRed) : PasoTv
    data class Trabajando(val titulo: String, val detalle: String? = null) : PasoTv
    /**
     * respondida starts false, so a new Encuesta always begins unanswered.
     */
    data class Encuesta(val metodo: String, val nombre: String, val mensaje: String, val respondida: Boolean = false) : PasoTv
    data class Fallo(val mensaje: String) : PasoTv
    /** Asistente por etapas para preparar la TV. */
    data class Asistida(val tv: TvEnRed, val etapa: Int = 0, val estado: String? = null, val ayuda: AyudaTv? = null, val aviso: String? = null) : PasoTv
    /** Elige la forma de seguir con la TV. */
    data class ElegirForma(val tv: TvEnRed) : PasoTv
    /**
     * Unlike Opciones, this variant keeps the TvEnRed together with a nullable usuario.
     */
    data class OpcionesAsistida(val tv: TvEnRed, val usuario: String?) : PasoTv
    /** Pide el código del control para la TV. */
    data class CodigoControl(val tv: TvEnRed, val error: String? = null, val enviando: Boolean = false) : PasoTv
    /** Desinstalación de Downloader en la TV. */
    data class DesinstalarDownloader(val tv: TvEnRed, val ingresar: Boolean, val aviso: String? = null, val manual: Boolean = false, val ingresando: Boolean = false) : PasoTv

}
