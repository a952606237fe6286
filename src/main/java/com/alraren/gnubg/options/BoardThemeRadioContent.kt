/*
 * Draws one radio button per board theme, selected when it matches the current setting and
 * choosing that theme on click.
 */
package com.alraren.gnubg.options

import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import com.alraren.gnubg.engine.BoardTheme
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

@Composable
fun BoardThemeRadioContent(
    settings: GameSettings,
    theme: BoardTheme,
    model: GameViewModel
) {
    // One instance is drawn per theme; exactly one shows selected when settings.boardTheme equals
    // one of them, and clicking the selected one reassigns the same theme.
    RadioButton(
        selected = settings.boardTheme == theme,
        onClick = { model.boardTheme = theme },
        colors = radioColors
    )
}
