/*
 * Declares six theme constants in a fixed order, so ordinal and values() follow this sequence.
 */
package com.alraren.gnubg.engine

/**
 * Available board themes, each with a display [label].
 */
enum class BoardTheme(val label: String) {
    OCEAN("Ocean"),
    CLASSIC("Classic"),
    FOREST("Forest"),
    MONTE_CARLO("Monte Carlo"),
    CHOCOLATE("Chocolate"),
    SYSTEM("System")
}
