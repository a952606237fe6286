/*
 * Draws the plus label of a float stepper in the palette's primary text color.
 */
package com.alraren.gnubg.options

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.play.BoardPalette

@Composable
fun RowScope.FloatStepperPlusText(pal: BoardPalette) {
    Text("+", color = pal.uiTextPrimary, fontSize = 18.sp)
}
