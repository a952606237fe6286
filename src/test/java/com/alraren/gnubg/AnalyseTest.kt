/*
 * Drives the Analyse screen end to end. Each test opens it from the hub, then feeds a position
 * either as a pasted ID or through the set-up editor. gnubg answers asynchronously, so every check
 * that depends on an evaluation first polls with waitFor until the expected text appears.
 */
package com.alraren.gnubg

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Analyse screen as MainActivity shows it, with gnubg behind it. */
@RunWith(RobolectricTestRunner::class)
class AnalyseTest {
    /**
     * A fresh MainActivity is launched for each test, so every test begins on the hub.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls the node tree until at least one node shows the text, matched exactly unless substring
     * is set. If ms runs out first, waitUntil throws and the test fails.
     */
    private fun waitFor(text: String, substring: Boolean = false, ms: Long = 60_000) =
        rule.waitUntil(ms) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onNode needs exactly one node with a set-text action, so this fails if the screen shows no
     * text field or more than one. Index 0 takes the first node labelled Analyse, so the lookup
     * does not fail when that label appears more than once.
     */
    private fun analyse(id: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(id)
        rule.onAllNodesWithText("Analyse")[0].performClick()
    }

    @Test fun pastedIdWithDiceListsGnubgCandidates() {
        rule.onNodeWithText("Analyse").performClick()
        analyse("4HPwATDgc/ABMA:cAmlAAAAAAAA")
        waitFor("gnubg's candidates")
        // gnubg's own first choice for the opening 2-1 at its default evaluation.
        rule.onNodeWithText("1. 24/23 13/11").assertExists().performClick()
        // Clicking a candidate must bring up its evaluation, found through the substring "Win ".
        rule.onNodeWithText("Win ", substring = true).assertExists()
    }

    @Test fun sameOpeningWithoutDiceGivesCubeVerdictAndRollout() {
        rule.onNodeWithText("Analyse").performClick()
        // This ID shares the part before the colon with the previous test's ID. The test name says
        // it has no dice, so a cube verdict is expected instead of candidate moves.
        analyse("4HPwATDgc/ABMA:cAmgAAAAAAAA")
        // Exact match, so the two trailing spaces must be kept.
        waitFor("gnubg's verdict:  ")
        rule.onNodeWithText("No double, take").assertExists()
        rule.onNodeWithText("Double, pass").assertExists()
        rule.onNodeWithText("Rollout").performClick()
        waitFor("Rollout, 144 games", substring = true, ms = 120_000)
        rule.onNodeWithText("Win ", substring = true).assertExists()
    }

    @Test fun badIdShowsStatusAndClearEmptiesIt() {
        rule.onNodeWithText("Analyse").performClick()
        analyse("not-an-id")
        waitFor("gnubg did not accept this ID", substring = true)
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("gnubg did not accept", substring = true).assertDoesNotExist()
    }

    @Test fun setUpStartPositionWithDiceAnalysesAndRollsOutCandidates() {
        rule.onNodeWithText("Analyse").performClick()
        rule.waitForIdle()
        val root = rule.activity.window.decorView.rootView
        // keepScreenOn is read from the root view here and again after Home, so the screen must
        // set the flag while it is shown and clear it on leaving.
        assertTrue(root.keepScreenOn)
        rule.onNodeWithText("Set up").performClick()
        rule.onNodeWithText("Erase").performClick()
        rule.onNodeWithText("Start pos").performClick()
        rule.onAllNodesWithText("-")[0].performClick() // first die 1, second follows
        rule.onAllNodesWithText("1")[1].performClick() // second die 2
        rule.onAllNodesWithText("Analyse")[0].performClick()
        waitFor("gnubg's candidates")
        rule.onNodeWithText("Money game  ·  cube 1  ·  you on roll").assertExists()
        rule.onNodeWithText("Roll out").performClick()
        waitFor("rolling", substring = true)
        rule.onNodeWithText("Cancel").performClick()
        // Cancel disappearing marks the end of the rollout; the seed and a count out of 144 must
        // still be shown afterwards.
        rule.waitUntil(60_000) { rule.onAllNodesWithText("Cancel").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Seed", substring = true).assertExists()
        rule.onAllNodesWithText("/144", substring = true)[0].assertExists()
        // The editor's ID stays in the field; Back, Home and Copy current bring gnubg's IDs back.
        rule.onNodeWithText("Back").performClick()
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("Copy current").performClick()
        waitFor("4HPwATDgc/ABMA:", substring = true)
        rule.onNodeWithText("Home").performClick()
        rule.waitForIdle()
        assertFalse(root.keepScreenOn)
    }

    @Test fun gnubgOnRollAsksToSwapAndSwapGivesThePlayerTheRoll() {
        rule.onNodeWithText("Analyse").performClick()
        analyse("4HPwATDgc/ABMA:MAGgAAAAAAAA")
        // The part after the colon differs again, and the screen must now ask to swap sides; after
        // Swap the player is on roll and the prompt is gone.
        waitFor("Swap sides?", substring = true)
        rule.onNodeWithText("gnubg on roll", substring = true).assertExists()
        rule.onNodeWithText("Swap").performClick()
        waitFor("you on roll", substring = true)
        rule.onNodeWithText("Swap sides?", substring = true).assertDoesNotExist()
    }

    @Test fun editorToolsAddAndEraseChequers() {
        rule.onNodeWithText("Analyse").performClick()
        rule.onNodeWithText("Set up").performClick()
        // The player's 6-point: column 7 of 14, bottom half.
        val tapSix: () -> Unit = {
            rule.onNodeWithContentDescription("Board").performTouchInput {
                // x is the centre of column 7 of 14 equal columns, and y lies near the bottom
                // edge.
                click(Offset(width * 7.5f / 14f, height * 0.9f))
            }
        }
        rule.onNodeWithText("Erase").performClick()
        tapSix()
        // Erasing one chequer from the 6-point takes 6 pips off the first count: 167 - 6 = 161.
        rule.onNodeWithText("Pips 161 : 167").assertExists()
        rule.onNodeWithText("Black").performClick()
        tapSix() // a point the other side holds takes no chequer
        rule.onNodeWithText("Pips 161 : 167").assertExists()
        rule.onNodeWithText("White").performClick()
        tapSix()
        // Adding with White puts the chequer back, 161 + 6 = 167, while the second count never
        // moves.
        rule.onNodeWithText("Pips 167 : 167").assertExists()
        tapSix() // no 16th chequer
        rule.onNodeWithText("Pips 167 : 167").assertExists()
    }
}
