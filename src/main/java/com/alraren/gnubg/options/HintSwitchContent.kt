/*
 * Shows the hint setting as a switch and sends each toggle to the view model.
 */
package com.alraren.gnubg.options

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

@Composable
fun HintSwitchContent(settings: GameSettings, model: GameViewModel) {
    // It reads from settings but writes to model, so it depends on the caller recomposing with
    // fresh settings.
    Switch(
        checked = settings.hint,
        onCheckedChange = { model.hint = it },
        colors = switchColors
    )
}
