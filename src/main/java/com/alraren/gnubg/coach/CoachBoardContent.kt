/*
 * Renders the coach's view of one decision by packing the shown board, dice, pip counts and the
 * live game's match score and length into a new board state for the shared board composable. When
 * the after-move view is on, a trace of the selected move is added. Only in the review phase does
 * the board get a back action, which resets the selected alternative to -1 and switches back to
 * the before-move view.
 */
package com.alraren.gnubg.coach

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.alraren.gnubg.engine.BoardState
import com.alraren.gnubg.engine.GamePhase
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.play.BackgammonBoard
import com.alraren.gnubg.play.CoachTrace

/** Board view the coach shows for the current decision. In COACH_REVIEW the back
 *  action clears the selected alternative and returns to the position before the move. */
@Composable
internal fun CoachBoardContent(settings: GameSettings, shownBoard: IntArray, d: Pair<Int, Int>,
    showAfter: Boolean, fullRoll: List<Int>, pips: IntArray, selectedMove: IntArray,
    pulse: Float, gameState: State<BoardState>, selectedAlt: MutableState<Int>,
    viewAfter: MutableState<Boolean>) {
    // The phase is always ENGINE_THINKING, whatever the live phase is, and pips must hold at least
    // two entries: human first, engine second. With showAfter true, the roll list is passed empty.
    // The back lambda is wrapped in remember so the same instance is kept across recompositions.
    BackgammonBoard(settings,
        BoardState(
            points = shownBoard, dice = d,
            remainingDice = if (showAfter) emptyList() else fullRoll,
            score = gameState.value.score,
            matchTo = gameState.value.matchTo,
            pip0 = pips[0], pip1 = pips[1],
            phase = GamePhase.ENGINE_THINKING),
        null,
        false,
        if (showAfter) CoachTrace(null, selectedMove, false) else null,
        if (gameState.value.phase == GamePhase.COACH_REVIEW)
            remember { { selectedAlt.value = -1; viewAfter.value = false } } else null,
        "Back",
        pulse,
    )
}
