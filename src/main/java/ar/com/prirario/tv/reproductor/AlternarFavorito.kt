package ar.com.prirario.tv.reproductor

/** Marca o desmarca un canal como favorito y refresca el panel. */
internal suspend fun ReproductorActivity.alternarFavorito(id: String) {
    biblioteca.alternarFavorito(id)
    // Refreshed only after the toggle finishes, so the panel shows the new state.
    actualizarPanel()
}
