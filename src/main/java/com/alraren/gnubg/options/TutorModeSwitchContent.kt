/*
 * Shows the tutor-mode setting as a switch whose toggles are written back to the view model.
 */
package com.alraren.gnubg.options

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

@Composable
fun TutorModeSwitchContent(settings: GameSettings, model: GameViewModel) {
    // Controlled switch: it shows settings.tutorMode and only moves once a recomposition passes
    // updated settings.
    Switch(
        checked = settings.tutorMode,
        onCheckedChange = { model.tutorMode = it },
        colors = switchColors
    )
}
