/*
 * Pieces shared by every screen: the colour of controls that start an extra job, and a wrapper
 * that draws its content at font scale 1 so the boards keep their proportions.
 */
package com.alraren.gnubg.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

object PlusUi {
    val interactive = Color(0xFF7E57C2)
}

/** Draws content with the system font scale ignored. */
@Composable
fun Unscaled(content: @Composable () -> Unit) {
    val density = LocalDensity.current
    CompositionLocalProvider(LocalDensity provides Density(density.density, 1f), content = content)
}
