/*
 * Shows the showMWC setting as a switch and writes each toggle to the model's showMWC property.
 */
package com.alraren.gnubg.options

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

@Composable
fun ShowMwcSwitchContent(settings: GameSettings, model: GameViewModel) {
    // The lambda receives the new checked state, which is the opposite of the displayed one, and
    // assigns it unchanged.
    Switch(
        checked = settings.showMWC,
        onCheckedChange = { model.showMWC = it },
        colors = switchColors
    )
}
