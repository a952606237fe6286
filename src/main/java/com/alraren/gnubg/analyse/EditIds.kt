package com.alraren.gnubg.analyse

import androidx.compose.runtime.MutableState
import com.alraren.gnubg.Engine

/** Builds the engine's ID string for the position currently set up in the editor. */
internal suspend fun editIds(
    editBoard: MutableState<IntArray>, editD0: MutableState<Int>, editD1: MutableState<Int>,
    editTurn: MutableState<Int>, editScoreH: MutableState<Int>,
    editScoreE: MutableState<Int>, editMatchTo: MutableState<Int>,
    editCube: MutableState<Int>, editCubeOwner: MutableState<Int>,
    editCrawford: MutableState<Boolean>): String =
    Engine.idsFromState(editBoard.value, editD0.value, editD1.value,
        editTurn.value, editScoreH.value, editScoreE.value,
        editMatchTo.value, editCube.value,
        editCubeOwner.value, if (editCrawford.value) 1 else 0)
