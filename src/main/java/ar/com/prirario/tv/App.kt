package ar.com.prirario.tv

import android.app.Application
import ar.com.prirario.tv.servicio.Cierres

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs once per process, before any activity, service or receiver is created.
        Cierres.instalar(this)
    }
}
