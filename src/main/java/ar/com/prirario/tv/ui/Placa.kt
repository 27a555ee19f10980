/*
 * Declares the three fixed Placa values: OSCURA, CLARA and LLENO.
 */
package ar.com.prirario.tv.ui

enum class Placa { OSCURA, CLARA, LLENO }
