/*
 * Wraps BackgammonBoard in a callable object that forwards the view model, the tutor flag and the
 * current values of two Compose State holders.
 */
package com.alraren.gnubg.play

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.alraren.gnubg.engine.BoardState
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel

// ── Game layout board content — fed by the layout's settings and game state ──
internal class BackgammonBoardContent(
    private val vm: GameViewModel,
    private val tutorMode: Boolean,
    private val settingsState: State<GameSettings>,
    private val gameState: State<BoardState>,
) {
    @Composable operator fun invoke() {
        // Delegated reads inside the composable make a change to either state trigger
        // recomposition.
        val settings by settingsState
        val s by gameState
        BackgammonBoard(settings, s, vm, tutorMode)
    }
}
