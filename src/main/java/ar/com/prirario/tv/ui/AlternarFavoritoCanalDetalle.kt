package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Biblioteca
import ar.com.prirario.tv.datos.Canal

/** Alterna el favorito del canal desde el panel de detalle. */
internal suspend fun alternarFavoritoCanalDetalle(biblioteca: Biblioteca, canal: Canal) {
    // The same id-based toggle as in the list, called from the detail panel.
    biblioteca.alternarFavorito(canal.id)
}
