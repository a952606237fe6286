/*
 * Shows the show-equity setting as a switch and forwards each toggle to the view model.
 */
package com.alraren.gnubg.options

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

@Composable
fun ShowEquitySwitchContent(settings: GameSettings, model: GameViewModel) {
    // Styled with the package-level switchColors, like the other option switches, so all switches
    // look the same.
    Switch(
        checked = settings.showEquity,
        onCheckedChange = { model.showEquity = it },
        colors = switchColors
    )
}
