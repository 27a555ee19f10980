/*
 * Stand-in for androidx.tvprovider (not served by any registry here): only the members that
 * servicio/InicioTv calls, written over the platform's android.media.tv.TvContract. Each call
 * really reads and writes the TV provider of the device; a host with no such provider fails.
 */
package androidx.tvprovider.media.tv

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.tv.TvContract
import android.net.Uri

object TvContractCompat {
    object PreviewPrograms { const val TYPE_CHANNEL = TvContract.PreviewPrograms.TYPE_CHANNEL }
    object PreviewProgramColumns { const val ASPECT_RATIO_16_9 = TvContract.PreviewPrograms.ASPECT_RATIO_16_9 }

    fun requestChannelBrowsable(context: Context, channelId: Long) =
        TvContract.requestChannelBrowsable(context, channelId)
}

/** A preview channel: the app's own row on the TV's home screen. */
class PreviewChannel private constructor(val values: ContentValues, val logo: Bitmap?) {
    class Builder {
        private val values = ContentValues().apply { put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW) }
        private var logo: Bitmap? = null
        fun setDisplayName(name: String) = apply { values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, name) }
        fun setDescription(text: String) = apply { values.put(TvContract.Channels.COLUMN_DESCRIPTION, text) }
        fun setAppLinkIntentUri(uri: Uri) = apply { values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri.toString()) }
        fun setInternalProviderId(id: String) = apply { values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, id) }
        fun setLogo(bitmap: Bitmap?) = apply { logo = bitmap }
        fun build() = PreviewChannel(values, logo)
    }
}

/** A card of a preview channel. */
class PreviewProgram private constructor(val values: ContentValues) {
    class Builder {
        private val values = ContentValues()
        private fun put(column: String, value: Any) = apply {
            when (value) {
                is Long -> values.put(column, value)
                is Int -> values.put(column, value)
                else -> values.put(column, value.toString())
            }
        }
        fun setChannelId(id: Long) = put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, id)
        fun setType(type: Int) = put(TvContract.PreviewPrograms.COLUMN_TYPE, type)
        fun setTitle(title: String) = put(TvContract.PreviewPrograms.COLUMN_TITLE, title)
        fun setDescription(text: String) = put(TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, text)
        fun setLive(live: Boolean) = put(TvContract.PreviewPrograms.COLUMN_LIVE, if (live) 1 else 0)
        fun setPosterArtAspectRatio(ratio: Int) = put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio)
        fun setIntentUri(uri: Uri) = put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri)
        fun setInternalProviderId(id: String) = put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id)
        fun setWeight(weight: Int) = put(TvContract.PreviewPrograms.COLUMN_WEIGHT, weight)
        fun setPosterArtUri(uri: Uri) = put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri)
        fun setLogoUri(uri: Uri) = put(TvContract.PreviewPrograms.COLUMN_LOGO_URI, uri)
        fun build() = PreviewProgram(values)
    }
}

/** Reads and writes preview channels and programs through the TV provider. */
class PreviewChannelHelper(context: Context) {
    private val resolver = context.contentResolver

    /** The channel with that id, or null when the provider no longer has it. */
    fun getPreviewChannel(channelId: Long): PreviewChannel? =
        resolver.query(TvContract.buildChannelUri(channelId), null, null, null, null)?.use { c ->
            if (!c.moveToFirst()) return null
            val b = PreviewChannel.Builder()
            c.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME).takeIf { it >= 0 }?.let { b.setDisplayName(c.getString(it) ?: "") }
            b.build()
        }

    fun publishChannel(channel: PreviewChannel): Long {
        val uri = resolver.insert(TvContract.Channels.CONTENT_URI, channel.values)
            ?: throw IllegalStateException("The TV provider did not take the channel")
        val id = ContentUris.parseId(uri)
        // A logo the provider can't store leaves the channel without one.
        channel.logo?.let { logo ->
            runCatching {
                resolver.openOutputStream(TvContract.buildChannelLogoUri(id))?.use {
                    logo.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
            }
        }
        return id
    }

    fun publishPreviewProgram(program: PreviewProgram): Long {
        val uri = resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, program.values)
            ?: throw IllegalStateException("The TV provider did not take the program")
        return ContentUris.parseId(uri)
    }

    fun deletePreviewProgram(programId: Long) {
        resolver.delete(TvContract.buildPreviewProgramUri(programId), null, null)
    }
}
