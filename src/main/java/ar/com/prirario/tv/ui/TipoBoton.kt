/*
 * Defines two button kinds, PRINCIPAL and NORMAL, with no attached data.
 */
package ar.com.prirario.tv.ui

enum class TipoBoton { PRINCIPAL, NORMAL }
