/*
 * Draws an analysis result's position as a read-only board, with pip counts cached per result.
 * When a candidate index is selected, that candidate's move is passed to BackgammonBoard as
 * lastMove. A non-null candSnap hides this overlay.
 */
package com.alraren.gnubg.analyse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.alraren.gnubg.Engine
import com.alraren.gnubg.engine.BoardState
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.play.BackgammonBoard
import com.alraren.gnubg.play.CoachTrace

@Composable
internal fun AnalyseScreenResultBoard(
    settings: GameSettings,
    r: AnalyseResult,
    selectedMove: MutableState<Int?>,
    candSnap: MutableState<RolloutSnap?>,
) {
    // Pip counts are computed once per AnalyseResult instance and recomputed only when r changes.
    val pip0 = remember(r) { Engine.pipCount(r.board)[0] }
    val pip1 = remember(r) { Engine.pipCount(r.board)[1] }
    val bs = BoardState(
        points = r.board,
        onRoll = r.onRoll,
        dice = r.dice,
        remainingDice = r.dice?.let {
            // A double gives four dice to play: (3,3) becomes [3,3,3,3], (6,1) becomes [6,1], and
            // no dice gives an empty list.
            if (it.first == it.second) List(4) { _ -> it.first } else listOf(it.first, it.second)
        } ?: emptyList(),
        score = intArrayOf(r.score.first, r.score.second),
        matchTo = r.matchTo,
        cube = r.cube,
        cubeOwner = r.cubeOwner,
        pip0 = pip0,
        pip1 = pip1,
    )
    // Trace the selected candidate's move on the board unless a rollout snapshot is shown.
    val coach = selectedMove.value?.let { i ->
        if (candSnap.value != null) null
        else r.candidates.getOrNull(i)?.let {
            // The trace carries only the candidate's move, with no start position. An out-of-range
            // selection yields no trace. playerWasHuman is true when side 1 is on roll.
            CoachTrace(portFrom = null, portTo = it.anMove,
                showcase = false, playerWasHuman = r.onRoll == 1)
        }
    }
    BackgammonBoard(
        settings,
        bs,
        null,
        false,
        lastMove = coach,
    )
}
