/*
 * Passes the ID text, trimmed of surrounding whitespace, to the engine and returns its result.
 */
package com.alraren.gnubg.analyse

import androidx.compose.runtime.MutableState
import com.alraren.gnubg.Engine

internal fun applyGnubgId(idText: MutableState<String>): Int {
    return Engine.setGnubgId(idText.value.trim())
}
