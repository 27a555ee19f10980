package ar.com.prirario.tv.servicio

/** El televisor todavía no está vinculado con este equipo. */
class TvSinVincular : Exception("El televisor todavía no está vinculado con este celular.")
