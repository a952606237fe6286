/*
 * Shows an editable backgammon board built from separate Compose state holders. Each recomposition
 * reads board, dice, score, match length, cube, cube owner and turn from the holders directly
 * and packs them into a BoardState with pip counts, which BackgammonBoard draws. Point
 * taps go to editTap along with the board and tool states.
 */
package com.alraren.gnubg.analyse

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.alraren.gnubg.Engine
import com.alraren.gnubg.engine.BoardState
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.play.BackgammonBoard

@Composable
internal fun AnalyseScreenEditBoard(
    settings: GameSettings,
    editBoard: MutableState<IntArray>,
    editD0: MutableState<Int>,
    editD1: MutableState<Int>,
    editScoreH: MutableState<Int>,
    editScoreE: MutableState<Int>,
    editMatchTo: MutableState<Int>,
    editCube: MutableState<Int>,
    editCubeOwner: MutableState<Int>,
    editTurn: MutableState<Int>,
    editTool: MutableState<Int>,
) {
    // The remember key is the array instance, so both side counts from Engine.pipCount are
    // recomputed only when a different array is stored.
    val pip0 = remember(editBoard.value) { Engine.pipCount(editBoard.value)[0] }
    val pip1 = remember(editBoard.value) { Engine.pipCount(editBoard.value)[1] }
    // Dice are shown only when both values are positive. For example, 0 and 5 gives null, so the
    // board draws no dice.
    val dice = if (editD0.value > 0 && editD1.value > 0) Pair(editD0.value, editD1.value) else null
    val bs = BoardState(
        points = editBoard.value,
        onRoll = editTurn.value,
        dice = dice,
        score = intArrayOf(editScoreH.value, editScoreE.value),
        matchTo = editMatchTo.value,
        cube = editCube.value,
        cubeOwner = editCubeOwner.value,
        pip0 = pip0,
        pip1 = pip1,
    )
    BackgammonBoard(
        settings,
        bs,
        null,
        false,
        onPointTap = { p -> editTap(editBoard, editTool, p) },
    )
}
