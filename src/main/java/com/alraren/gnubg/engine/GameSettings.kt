/*
 * The settings every screen reads; GameViewModel keeps them in SharedPreferences.
 */
package com.alraren.gnubg.engine

/** A match equity table by the name gnubg gives it. */
data class MetTable(val displayName: String)

data class GameSettings(
    val boardTheme: BoardTheme = BoardTheme.OCEAN,
    val hint: Boolean = false,
    val showEquity: Boolean = true,
    val showMWC: Boolean = false,
    val showPipCount: Boolean = true,
    val showPointNumbers: Boolean = true,
    val tutorMode: Boolean = false,
    // gnubg's default table; the app does not change it.
    val metTable: MetTable = MetTable("Kazaross-XG2"),
    val matchLength: Int = 5,
    val noise: Float = 0f,
)
