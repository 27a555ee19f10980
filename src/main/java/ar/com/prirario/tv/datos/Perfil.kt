package ar.com.prirario.tv.datos

/** Un perfil de esta cuenta. [avatar] y [foto] quedan vacíos cuando no hay. */
data class Perfil(val id: Long, val nombre: String, val color: Int, val infantil: Boolean, val avatar: String = "", val foto: String = "")
