/*
 * Opens each screen from the hub and checks one label belonging to it. It then returns with Home
 * and checks that the hub's Backgammon title is back, so every pass of the loop starts on the hub.
 */
package com.alraren.gnubg

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun hubOpensEachScreenAndItsHomeReturns() {
        for ((button, shown) in listOf("Play" to "New game", "Analyse" to "Set up", "Options" to "Board theme")) {
            rule.onNodeWithText(button).performClick()
            rule.onNodeWithText(shown).assertExists()
            rule.onNodeWithText("Home").performSemanticsAction(SemanticsActions.OnClick)
            rule.onNodeWithText("Backgammon").assertExists()
        }
    }
}
