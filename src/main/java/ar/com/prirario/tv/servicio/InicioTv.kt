package ar.com.prirario.tv.servicio

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.tvprovider.media.tv.PreviewChannel
import androidx.tvprovider.media.tv.PreviewChannelHelper
import androidx.tvprovider.media.tv.PreviewProgram
import androidx.tvprovider.media.tv.TvContractCompat
import ar.com.prirario.tv.R
import ar.com.prirario.tv.datos.Canal
import ar.com.prirario.tv.datos.Guia
import ar.com.prirario.tv.datos.Marca
import ar.com.prirario.tv.datos.Portal
import ar.com.prirario.tv.datos.Programa
import ar.com.prirario.tv.ui.horario

/**
 * Publica los canales en una fila de la pantalla de inicio de la TV (Android TV) con [PreviewChannel], vía
 * androidx.tvprovider. Usa el PROGRAMA ACTUAL de cada canal, así la tarjeta muestra qué hay al aire. Al
 * elegirla se abre la app en ese canal (deep link).
 */
object InicioTv {

    const val ESQUEMA = "layeronetv"

    /**
     * (Re)publica hasta 15 canales: los favoritos, o todos si no hay favoritos. Sin guía usa el nombre
     * del canal.
     */
    fun publicar(
        ctx: Context, canales: List<Canal>, favoritos: Set<String>, guia: Map<String, List<Programa>>
    ) {
        // An empty list returns before anything is touched, so the cards published last time stay
        // as they are.
        if (canales.isEmpty()) return
        try {
            val prefs = ctx.getSharedPreferences("inicio_tv", Context.MODE_PRIVATE)
            val helper = PreviewChannelHelper(ctx)

            // 1) Canal propio. Reutilizamos su id entre sesiones si todavía existe.
            val nombre = Marca.actual.nombre
            // -1 means no row has been published yet. A stored id is checked again because the row
            // may have been removed; in that case a new one is published and its id replaces the
            // old one.
            var canalId = prefs.getLong("canal", -1L)
            if (canalId < 0 || helper.getPreviewChannel(canalId) == null) {
                canalId = helper.publishChannel(
                    PreviewChannel.Builder()
                        .setDisplayName(nombre)
                        .setDescription("Tus canales favoritos")
                        .setAppLinkIntentUri(Uri.parse("$ESQUEMA://inicio"))
                        .setLogo(BitmapFactory.decodeResource(ctx.resources, R.drawable.logo))
                        .setInternalProviderId("favoritos")
                        .build()
                )
                // The browsable request is only made when the row is first created, not on every
                // republish.
                prefs.edit().putLong("canal", canalId).apply()
                // Pedimos que el canal se muestre en la pantalla de inicio; si falla, se sigue igual.
                runCatching { TvContractCompat.requestChannelBrowsable(ctx, canalId) }
            }

            // 2) Borrar los programas que habíamos publicado antes.
            prefs.getString("programas", "").orEmpty().split(',')
                .mapNotNull { it.toLongOrNull() }
                .forEach { runCatching { helper.deletePreviewProgram(it) } }

            // 3) Publicar uno por canal con lo que esté al aire ahora mismo (si no hay guía, solo el nombre).
            val ahora = System.currentTimeMillis()
            // The favorites keep catalog order. Example: 20 channels and no favorites give the
            // first 15 of the catalog.
            val elegidos = canales.filter { it.id in favoritos }
                .ifEmpty { canales }
                .take(15)
            val nuevos = mutableListOf<Long>()
            elegidos.forEachIndexed { i, c ->
                val actual = Guia.ahoraYDespues(guia[c.id], ahora).first
                // Weight runs from elegidos.size down to 1. With 15 cards the first gets 15 and
                // the last gets 1.
                val programa = PreviewProgram.Builder()
                    .setChannelId(canalId)
                    .setType(TvContractCompat.PreviewPrograms.TYPE_CHANNEL) // "en vivo"
                    .setTitle(actual?.titulo ?: c.nombre)
                    .setDescription("${c.numero} · ${c.nombre}" + (if (actual == null) "" else " · ${actual.horario()}"))
                    .setLive(true)
                    .setPosterArtAspectRatio(TvContractCompat.PreviewProgramColumns.ASPECT_RATIO_16_9)
                    .setIntentUri(Uri.parse("$ESQUEMA://canal/${c.id}")) // abre la app en ese canal
                    .setInternalProviderId(c.id)
                    .setWeight(elegidos.size - i) // el orden del catálogo manda
                    .apply { setPosterArtUri(Uri.parse(Portal.base + "/poster/${c.id}.png")) } // miniatura 16:9 de la vista previa
                // Logo del canal, si tiene.
                if (c.logo.isNotEmpty()) programa.setLogoUri(Uri.parse(c.logo))
                nuevos += helper.publishPreviewProgram(programa.build())
            }
            // The ids are stored comma-separated, and step 2 deletes them on the next run, so each
            // publish replaces the whole set. An empty string produces no ids.
            prefs.edit().putString("programas", nuevos.joinToString(",")).apply()
        } catch (e: Throwable) {
            // Si la TV no lo soporta, simplemente no aparece, pero no rompe nada.
        }
    }
}
