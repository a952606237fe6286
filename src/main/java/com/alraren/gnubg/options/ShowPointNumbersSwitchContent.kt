/*
 * Shows the point-number display setting as a switch and forwards each toggle to the view model.
 */
package com.alraren.gnubg.options

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

@Composable
fun ShowPointNumbersSwitchContent(settings: GameSettings, model: GameViewModel) {
    // Controlled by settings.showPointNumbers; toggling writes model.showPointNumbers, and the
    // displayed state follows only the settings passed in.
    Switch(
        checked = settings.showPointNumbers,
        onCheckedChange = { model.showPointNumbers = it },
        colors = switchColors
    )
}
