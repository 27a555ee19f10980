package ar.com.prirario.tv.ui

import ar.com.prirario.tv.datos.Portal
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** Pide las novedades al portal. */
suspend fun CoroutineScope.cargarNovedades(): JSONObject = Portal.novedades()
