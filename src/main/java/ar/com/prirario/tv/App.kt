/*
 * Runs once per process at startup, calling Cierres.instalar first, then initializing Equipo and
 * Recordatorios, then SonidoArranque.sonar, each with this Application.
 */
package ar.com.prirario.tv

import android.app.Application
import ar.com.prirario.tv.datos.Equipo
import ar.com.prirario.tv.datos.Recordatorios
import ar.com.prirario.tv.servicio.Cierres
import ar.com.prirario.tv.servicio.SonidoArranque

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Cierres.instalar(this)
        Equipo.iniciar(this)
        Recordatorios.iniciar(this)
        SonidoArranque.sonar(this)
    }
}
