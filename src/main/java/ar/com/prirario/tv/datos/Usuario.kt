/*
 * Holds a portal user's nombre, usuario and rol, each stored by Sesion under its own key.
 */
package ar.com.prirario.tv.datos

data class Usuario(val nombre: String, val usuario: String, val rol: String)
