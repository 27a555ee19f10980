package ar.com.prirario.tv.ui

// Pantallas de ayuda.
enum class AyudaTv { TIENDA, BIENVENIDA, PERMISO, INSTALAR }
