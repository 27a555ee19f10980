package ar.com.prirario.tv.ui

import ar.com.prirario.tv.servicio.TvEnRed

// Todas las acciones por defecto no hacen nada.
class AccionesTv(
    val buscar: () -> Unit = {},
    val elegir: (TvEnRed) -> Unit = {},
    val aMano: (String) -> Unit = {},
    val vincular: (TvEnRed, String, String) -> Unit = { _, _, _ -> },
    val terminar: (Boolean, Boolean, Boolean) -> Unit = { _, _, _ -> },
    val cerrar: () -> Unit = {},
    val guiaDepuracion: (TvEnRed) -> Unit = {},
    val revisarDepuracion: (TvEnRed) -> Unit = {},
    val elegirControl: (TvEnRed) -> Unit = {},
    val codigoControl: (TvEnRed, String) -> Unit = { _, _ -> },
    val etapa: (Int) -> Unit = {},
    val tecla: (Int) -> Unit = {},
    val abrirEnTv: (String) -> Unit = {},
    val empezarConOpciones: (Boolean, Boolean) -> Unit = { _, _ -> },
    val responder: (Int) -> Unit = {},
    val pedirDesinstalar: () -> Unit = {},
    val listoDesinstalar: () -> Unit = {},
    val reintentar: () -> Unit = {},
    val permitido: () -> Unit = {},
    val mandarWeb: () -> Unit = {},
)
