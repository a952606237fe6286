/*
 * One position as the board draws it: the 50-entry board, who is on roll, the dice and the dice
 * still to play, the match score and length, the cube and its owner, both pip counts and the
 * game phase.
 */
package com.alraren.gnubg.engine

/** A position to draw. Side 0 is the player, side 1 gnubg; cubeOwner -1 is centred. */
data class BoardState(
    val points: IntArray,
    val onRoll: Int = 0,
    val dice: Pair<Int, Int>? = null,
    val remainingDice: List<Int> = emptyList(),
    val score: IntArray = intArrayOf(0, 0),
    val matchTo: Int = 0,
    val cube: Int = 1,
    val cubeOwner: Int = -1,
    val pip0: Int = 0,
    val pip1: Int = 0,
    val phase: GamePhase = GamePhase.PLAYER_ROLL,
)
