/*
 * Polls the engine every 200 ms in an endless loop and decodes the status buffer into the
 * candidate snapshot whenever rolloutStatus returns a positive value; cancelling the coroutine
 * stops it.
 */
package com.alraren.gnubg.analyse

import androidx.compose.runtime.MutableState
import com.alraren.gnubg.Engine
import kotlinx.coroutines.delay

internal suspend fun pollCandidateRollout(
    result: AnalyseResult,
    candSnap: MutableState<RolloutSnap?>,
) {
    delay(200L)
    val buf = IntArray(206)
    while (true) {
        // Refresh the candidate snapshot whenever the engine reports progress.
        val gamesDone = Engine.rolloutStatus(buf)
        if (gamesDone > 0) candSnap.value = decodeRollout(buf, result.rawBoard)
        delay(200L)
    }
}
