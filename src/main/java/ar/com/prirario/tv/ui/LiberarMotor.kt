package ar.com.prirario.tv.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import ar.com.prirario.tv.reproductor.Motor

/** Al salir de composición quita el observador del ciclo de vida y libera el motor. */
class LiberarMotor(
    private val ciclo: Lifecycle,
    private val observador: LifecycleEventObserver,
    private val motor: Motor,
) : DisposableEffectResult {
    override fun dispose() {
        // The observer is removed before releasing, so no lifecycle event reaches an already
        // released motor.
        ciclo.removeObserver(observador)
        motor.liberar()
    }
}
