/*
 * The Play screen: the game board (BackgammonBoardContent) with Roll, New game, the hint and
 * Home; while gnubg reviews a move (COACH_REVIEW) the coach's board and its ranked plays.
 */
package com.alraren.gnubg.play

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.Engine
import com.alraren.gnubg.coach.CoachBoardContent
import com.alraren.gnubg.engine.CoachReview
import com.alraren.gnubg.engine.GamePhase
import com.alraren.gnubg.engine.GameViewModel
import com.alraren.gnubg.engine.moveText
import com.alraren.gnubg.shared.PlusUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The screen reads settings and game once per composition, and every button enables itself from
 * that snapshot's phase.
 */
@Composable
fun PlayScreen(vm: GameViewModel, onBackToHub: () -> Unit) {
    val palette = LocalBoardPalette.current
    val settings = vm.settings.value
    val game = vm.game.value
    val scope = rememberCoroutineScope()
    // The hint text is remembered across recompositions. Hint sets it and Roll clears it; nothing
    // else shown here changes it.
    val hint = remember { mutableStateOf<String?>(null) }
    Column(
        Modifier.fillMaxSize().background(palette.uiPanelDeep).verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        val review = vm.coach.value
        // The coach view needs both the COACH_REVIEW phase and a non-null review. If either is
        // missing, the normal board is shown.
        if (game.phase == GamePhase.COACH_REVIEW && review != null) CoachView(vm, review)
        else remember(vm, settings.tutorMode) { BackgammonBoardContent(vm, settings.tutorMode, vm.settings, vm.game) }()
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The button is enabled only in PLAYER_ROLL. The old hint is cleared before rolling,
            // so it never describes the previous dice.
            GameButton("Roll", palette.uiActionRoll, game.phase == GamePhase.PLAYER_ROLL) {
                hint.value = null
                vm.roll()
            }
            // New game is refused only while the engine is thinking.
            GameButton("New game", palette.uiActionPositive, game.phase != GamePhase.ENGINE_THINKING) { vm.newGame() }
            // The Hint button exists only when the setting is on and the player is choosing a
            // move.
            if (settings.hint && game.phase == GamePhase.PLAYER_MOVE) {
                GameButton("Hint", PlusUi.interactive) {
                    // hintMove runs on the IO dispatcher, and its result, null included, replaces
                    // the hint text.
                    scope.launch { hint.value = withContext(Dispatchers.IO) { vm.hintMove() } }
                }
            }
            GameButton("Home", palette.uiButtonNeutral) { onBackToHub() }
        }
        val line = when (game.phase) {
            GamePhase.ENGINE_THINKING -> "gnubg is thinking..."
            GamePhase.PLAYER_ROLL -> "Your roll"
            GamePhase.PLAYER_MOVE -> "Your move: tap a chequer, then where it goes"
            else -> null
        }
        // listOfNotNull drops any absent part, so zero to three status lines are shown.
        listOfNotNull(line, vm.message.value, hint.value?.let { "gnubg would play $it" }).forEach {
            Text(it, color = palette.uiTextSecondary, fontSize = 14.sp)
        }
    }
}

/** The coach's review: the played or a chosen play traced, before/after, the ranked plays, Continue. */
@Composable
private fun CoachView(vm: GameViewModel, review: CoachReview) {
    val palette = LocalBoardPalette.current
    val settings = vm.settings.value
    // Both remembers are keyed on review, so a new review starts again at the played move (-1) and
    // the after view.
    val selectedAlt = remember(review) { mutableStateOf(-1) }
    val viewAfter = remember(review) { mutableStateOf(true) }
    // pulse swings between 0.4 and 1 over 700 ms and back, and the board multiplies the trace
    // alpha by it.
    val pulse by rememberInfiniteTransition(label = "trace").animateFloat(
        0.4f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "pulse")
    // -1 stands for the player's own play, review.played. Any other value indexes the ranked
    // alternatives directly.
    val alt = review.alts[if (selectedAlt.value < 0) review.played else selectedAlt.value]
    val shown = if (viewAfter.value) alt.board else review.before
    val d = review.dice
    // Doubles give four dice entries and any other roll gives two; for example, 3-3 becomes [3, 3,
    // 3, 3]. The pip count is computed from the board actually shown.
    CoachBoardContent(settings, shown, d, viewAfter.value,
        if (d.first == d.second) List(4) { d.first } else listOf(d.first, d.second),
        Engine.pipCount(shown), alt.hops, pulse, vm.game, selectedAlt, viewAfter)
    Text("gnubg prefers another play", color = Color.White, fontSize = 15.sp)
    // The list shows the top five plays and always the player's own. If the played move ranks
    // ninth, the rows are 1-5 and 9.
    for (i in review.alts.indices.filter { it < 5 || it == review.played }) {
        val a = review.alts[i]
        // Equity is signed to three decimals. MWC appears only when the setting is on and the play
        // has a value, scaled by 100 to a percent.
        val numbers = listOfNotNull(
            if (settings.showEquity) String.format("%+.3f", a.equity) else null,
            if (settings.showMWC && a.mwc != null) String.format("MWC %.1f%%", a.mwc * 100) else null)
        // Tapping a row selects that play and switches to the after view, so its traced hops show
        // on the board.
        Text(
            "${i + 1}. ${moveText(a.hops)}${if (i == review.played) " (yours)" else ""}  ${numbers.joinToString("  ")}",
            Modifier.clickable { selectedAlt.value = i; viewAfter.value = true },
            color = if (i == selectedAlt.value) Color.White else palette.uiTextSecondary,
            fontSize = 14.sp
        )
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The label names the view a tap would switch to, not the one shown now.
        GameButton(if (viewAfter.value) "Before" else "After", palette.uiButtonNeutral) {
            viewAfter.value = !viewAfter.value
        }
        // Only Continue leaves the review, through vm.endReview; the other controls just change
        // what is shown.
        GameButton("Continue", palette.uiActionPositive) { vm.endReview() }
    }
}
