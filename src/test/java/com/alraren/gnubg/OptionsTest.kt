/*
 * Drives the Options screen and checks the effects on GameViewModel. Settings changed on the
 * screen must be read back by a newly built view model, the steppers must stop at their bounds,
 * and the bug report must go out through a share intent.
 */
package com.alraren.gnubg

import android.content.Intent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.alraren.gnubg.engine.BoardTheme
import com.alraren.gnubg.engine.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptionsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun switchAndThemeAreKeptForTheNextViewModel() {
        rule.onNodeWithText("Options").performClick()
        rule.onAllNodes(isToggleable())[0].performClick() // Hint
        // The selectable nodes are indexed by the theme's ordinal, so this assumes they are listed
        // in BoardTheme order.
        rule.onAllNodes(isSelectable())[BoardTheme.FOREST.ordinal].performScrollTo().performClick()
        // A second view model built from the application context sees the changes only if the
        // settings are stored outside the activity's own instance.
        val again = GameViewModel(rule.activity.applicationContext).settings.value
        assertTrue(again.hint)
        assertEquals(BoardTheme.FOREST, again.boardTheme)
    }

    @Test fun steppersStopAtTheirBounds() {
        rule.onNodeWithText("Options").performClick()
        val vm = rule.activity.vm
        // Six presses on the first minus and twelve on the second plus overshoot on purpose, so
        // the asserts show match length held at 1 and noise at 0.5.
        repeat(6) { rule.onAllNodesWithText("-")[0].performScrollTo().performClick() }
        repeat(12) { rule.onAllNodesWithText("+")[1].performScrollTo().performClick() }
        assertEquals(1, vm.settings.value.matchLength)
        assertEquals(0.5f, vm.settings.value.noise)
        // Setting 25 directly and then pressing plus shows that match length stops at 25.
        vm.matchLength = 25
        rule.onAllNodesWithText("+")[0].performScrollTo().performClick()
        assertEquals(25, vm.settings.value.matchLength)
    }

    @Test fun bugReportGoesToTheShareSheetWithTheVersion() {
        rule.onNodeWithText("Options").performClick()
        rule.onNodeWithText("Generate bug report").performScrollTo().performClick()
        rule.waitUntil(30_000) { shadowOf(rule.activity).peekNextStartedActivity() != null }
        // The started activity carries the ACTION_SEND intent inside EXTRA_INTENT, and that inner
        // intent's text must name the build's version.
        val send = shadowOf(rule.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Version " + BuildConfig.VERSION_NAME))
    }
}
