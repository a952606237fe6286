/*
 * The colours of one board theme, in the order BoardPalettes passes them, and the composition
 * local that hands the current palette to every screen.
 */
package com.alraren.gnubg.play

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Every parameter has a default, so BoardPalette() with no arguments gives a complete palette.
 * Colours are ARGB longs. highlight and trace carry an alpha below FF, so they tint what lies
 * under them, and the board further scales trace's alpha by pulse.
 */
class BoardPalette(
    val frame: Color = Color(0xFF082D6B),
    val pointDark: Color = Color(0xFF1565C0),
    val pointLight: Color = Color(0xFF1976D2),
    val boardBed: Color = Color(0xFF0D47A1),
    val bar: Color = Color(0xFF0A3880),
    val tray: Color = Color(0xFF0F3F8C),
    val boardText: Color = Color(0xFFB3C9F0),
    val darkChequer: Color = Color(0xFF0D1B4B),
    val darkChequerRim: Color = Color(0xFF060D26),
    val lightChequer: Color = Color(0xFFE8F0FF),
    val lightChequerRim: Color = Color(0xFFB3C9F0),
    val highlight: Color = Color(0x47FFFFFF),
    val dicePip: Color = Color(0xFF0D47A1),
    val diceBorder: Color = Color(0xFF0D47A1),
    val diceFace: Color = Color(0xFFFFFFFF),
    val cubeText: Color = Color(0xFF0D47A1),
    val cubeBorder: Color = Color(0xFF1976D2),
    val cubeFace: Color = Color(0xFFFFFFFF),
    val pointNumber: Color = Color(0xFFB3C9F0),
    val trace: Color = Color(0x8CFFFFFF),
    val uiPanelDeep: Color = Color(0xFF051A3E),
    val uiPanelStroke: Color = Color(0xFF2E5A9E),
    val uiPanel: Color = Color(0xFF082D6B),
    val uiChipOn: Color = Color(0xFF1976D2),
    val uiChipOff: Color = Color(0xFF0D47A1),
    val uiTextPrimary: Color = Color(0xFFFFFFFF),
    val uiTextSecondary: Color = Color(0xFFB3C9F0),
    val uiTextDisabled: Color = Color(0xFF8FA8D0),
    val uiButtonNeutral: Color = Color(0xFF243B68),
    val uiActionRoll: Color = Color(0xFF42A5F5),
    val uiActionPositive: Color = Color(0xFF2E7D32),
    val uiActionNegative: Color = Color(0xFF8B1A1A),
    val uiDialog: Color = Color(0xFF051A3E),
    val uiDialogText: Color = Color(0xFFB3C9F0),
    val uiDivider: Color = Color(0xFF2E5A9E),
    val uiAccent: Color = Color(0xFF42A5F5),
    val uiOnAccent: Color = Color(0xFF000000),
)

/**
 * A staticCompositionLocalOf does not track its readers: providing a new palette recomposes
 * everything under the provider. Composition with no provider above it gets BoardPalettes.OCEAN.
 */
val LocalBoardPalette = staticCompositionLocalOf { BoardPalettes.OCEAN }
