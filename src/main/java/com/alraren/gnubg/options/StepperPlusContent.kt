/*
 * Renders a "+" label at 18 sp in the palette's uiTextPrimary colour, and is called like a
 * composable function through its invoke operator.
 */
package com.alraren.gnubg.options

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.play.BoardPalette

internal class StepperPlusContent(private val pal: BoardPalette) {
    @Composable operator fun invoke(rowScope: RowScope) {
        Text("+", color = pal.uiTextPrimary, fontSize = 18.sp)
    }
}
