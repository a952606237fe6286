/*
 * The phases of a game against gnubg, in the order a turn passes through them.
 */
package com.alraren.gnubg.engine

enum class GamePhase {
    PLAYER_ROLL,
    PLAYER_MOVE,
    COACH_REVIEW,
    ENGINE_THINKING,
    GAME_OVER,
    MATCH_OVER
}
