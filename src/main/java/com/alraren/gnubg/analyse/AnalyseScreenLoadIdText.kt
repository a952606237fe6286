/*
 * Reads the engine's current IDs off the main thread and stores them colon-joined, so "X" and "Y"
 * become "X:Y". Any other result leaves idText unchanged.
 */
package com.alraren.gnubg.analyse

import androidx.compose.runtime.MutableState
import com.alraren.gnubg.Engine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadIdText(idText: MutableState<String>) {
    val ids = withContext(Dispatchers.Default) { Engine.currentIds() }
    if (ids != null && ids.size == 2) setIdText(idText, "${ids[0]}:${ids[1]}")
}
