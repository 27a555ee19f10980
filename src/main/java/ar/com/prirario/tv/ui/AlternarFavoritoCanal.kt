/*
 * Toggles a channel's favorite state by passing the channel's id to the library's
 * alternarFavorito.
 */
package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal

/** Alterna el favorito del canal. */
internal suspend fun alternarFavoritoCanal(biblioteca: Biblioteca, canal: Canal) {
    biblioteca.alternarFavorito(canal.id)
}
