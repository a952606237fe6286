/*
 * Renders BackgammonBoard on its own in place of the activity's content. It checks the board's
 * text and how touches on its 14-column grid become the point indices passed to onPointTap.
 */
package com.alraren.gnubg

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import com.alraren.gnubg.engine.BoardState
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel
import com.alraren.gnubg.play.BackgammonBoard
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BoardTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun showsDiceAndPipsAndHandsTapsOn() {
        val taps = mutableListOf<Int>()
        rule.runOnUiThread {
            rule.activity.setContent {
                // The pip counts and dice are given directly, so the labels checked below come
                // from this state and not from a game.
                BackgammonBoard(GameSettings(), BoardState(GameViewModel.START, dice = 6 to 4, pip0 = 167, pip1 = 160),
                    null, false, onPointTap = { taps += it })
            }
        }
        rule.onNodeWithText("Pips 167 : 160").assertExists()
        val board = rule.onNodeWithContentDescription("Board, dice 6 4")
        // Bottom right column: the player's 1-point; top left: the 13-point; the middle: the bar.
        board.performTouchInput { click(Offset(width * 12.5f / 14f, height * 0.9f)) }
        board.performTouchInput { click(Offset(width * 0.5f / 14f, height * 0.1f)) }
        board.performTouchInput { click(Offset(width * 6.5f / 14f, height * 0.5f)) }
        // x = (col + 0.5) / 14 of the width hits a column's centre. Column 12 at the bottom gives
        // index 0, column 0 at the top gives 12, and column 6 at mid-height gives 24, the bar.
        assertEquals(listOf(0, 12, 24), taps)
    }
}
