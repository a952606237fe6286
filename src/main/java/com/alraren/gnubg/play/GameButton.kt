/*
 * The app's one button: a rounded box in the given colour with a white label, greyed when
 * disabled; compact makes it a small chip.
 */
package com.alraren.gnubg.play

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun GameButton(text: String, color: Color, enabled: Boolean = true, compact: Boolean = false,
    onClick: () -> Unit) {
    Box(
        Modifier
            .background(if (enabled) color else color.copy(alpha = 0.4f), RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = if (compact) 8.dp else 16.dp, vertical = if (compact) 4.dp else 10.dp)
    ) {
        Text(text, color = if (enabled) Color.White else Color.White.copy(alpha = 0.5f),
            fontSize = if (compact) 13.sp else 15.sp)
    }
}
