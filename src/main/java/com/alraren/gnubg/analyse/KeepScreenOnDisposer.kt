/*
 * Turns off the keep-screen-on flag of the given view when a Compose disposable effect is
 * disposed.
 */
package com.alraren.gnubg.analyse

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

/** Clears keep-screen-on on the root view when the Analyse screen leaves composition.
 *  Returned from DisposableEffect's onDispose.
 */
class KeepScreenOnDisposer(private val rootView: View) : DisposableEffectResult {
    override fun dispose() { rootView.keepScreenOn = false }
}
