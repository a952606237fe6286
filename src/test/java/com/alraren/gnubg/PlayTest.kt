/*
 * Plays against gnubg on the Play screen with scripted dice. start swaps in a Random that hands
 * out the given numbers in order, opens a new game and rolls. tap turns a point index into a touch
 * on the board. The tests then wait on the view model's phase to know when gnubg or the tutor has
 * finished, before checking the board, the pip counts and the prompts.
 */
package com.alraren.gnubg

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.alraren.gnubg.engine.GamePhase
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game against gnubg on the Play screen, the dice given in order. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun start(vararg dice: Int) {
        val next = dice.iterator()
        // nextInt(from, until) ignores its bounds and returns the next scripted die, throwing once
        // the list runs out. Other draws built on nextBits get 0.
        rule.activity.vm.random = object : Random() {
            override fun nextBits(bitCount: Int) = 0
            override fun nextInt(from: Int, until: Int) = next.next()
        }
        rule.onNodeWithText("Play").performClick()
        rule.onNodeWithText("New game").performClick()
        rule.onNodeWithText("Roll").performClick()
        // The player's first roll is done once the phase reaches PLAYER_MOVE.
        rule.waitUntil(30_000) { rule.activity.vm.game.value.phase == GamePhase.PLAYER_MOVE }
    }

    /** A tap on the player's point index (0 is the 1-point), through the board's own layout. */
    private fun tap(index: Int) = rule.onNodeWithContentDescription("Board", substring = true).performTouchInput {
        // For example, index 7, the 8-point, maps to column 11 - 7 = 4 at the bottom, and index 18
        // maps to 18 - 11 = 7 at the top. Column 6, the bar, is never produced.
        val col = when (index) { in 0..5 -> 12 - index; in 6..11 -> 11 - index; in 12..17 -> index - 12; else -> index - 11 }
        click(Offset(width * (col + 0.5f) / 14f, height * (if (index < 12) 0.9f else 0.1f)))
    }

    private fun waitForPhase(phase: GamePhase) = rule.waitUntil(60_000) { rule.activity.vm.game.value.phase == phase }

    @Test fun legalMoveByTapsThenGnubgReplies() {
        // Dice are drawn in order: 3-1 for the player, then 6-5 for gnubg's reply.
        start(3, 1, 6, 5)
        rule.onNodeWithContentDescription("Board, dice 3 1").assertExists()
        tap(0) // nothing on the 1-point
        rule.onNodeWithText("Illegal move").assertExists()
        tap(7); tap(4); tap(5); tap(4) // 8/5 6/5
        waitForPhase(GamePhase.PLAYER_ROLL)
        rule.onNodeWithText("Your roll").assertExists()
        rule.onNodeWithContentDescription("Board, dice 6 5").assertExists()
        val g = rule.activity.vm.game.value
        // The 5-point now holds two chequers, and the player's pips drop by 4, from 167 to 163.
        assertEquals(2, g.points[4])
        assertEquals(163, g.pip0)
        assertEquals(156, g.pip1) // gnubg ran 24/13 with its 6-5
    }

    @Test fun tutorModeReviewsAPoorMove() {
        rule.activity.vm.tutorMode = true
        start(3, 1, 6, 5)
        // Tutor mode must stop in COACH_REVIEW and rank 8/5 6/5 first.
        tap(5); tap(2); tap(5); tap(4) // 6/3 6/5 breaks the 6-point
        waitForPhase(GamePhase.COACH_REVIEW)
        rule.onNodeWithText("gnubg prefers another play").assertExists()
        rule.onNodeWithText("1. 8/5 6/5  ", substring = true).assertExists()
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("After").assertExists() // back to the position before the move
        // Continue leaves the review, and the game goes on to the player's next roll with the
        // review text gone.
        rule.onNodeWithText("Continue").performScrollTo().performClick()
        waitForPhase(GamePhase.PLAYER_ROLL)
        rule.onAllNodesWithText("gnubg prefers another play").assertCountEquals(0)
    }
}
