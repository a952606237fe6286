/*
 * Shows the pip-count display setting as a switch and sends each toggle to the view model.
 */
package com.alraren.gnubg.options

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

@Composable
fun ShowPipCountSwitchContent(settings: GameSettings, model: GameViewModel) {
    // Uses the shared switchColors, and shows whatever settings.showPipCount holds until
    // recomposition supplies a new value.
    Switch(
        checked = settings.showPipCount,
        onCheckedChange = { model.showPipCount = it },
        colors = switchColors
    )
}
