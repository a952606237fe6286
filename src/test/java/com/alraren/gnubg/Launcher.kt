/*
 * The app's host here: starts MainActivity under Robolectric, opens each screen from the hub and
 * writes what it shows to target/screens (a PNG and the screen's text). Run it with
 * `mvn -B -q test -Dtest=Launcher`; the plain test run leaves it out.
 */
package com.alraren.gnubg

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode lets view.draw produce real pixels under Robolectric, and the PNG written
 * below depends on that.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for idle so the capture shows a settled frame, then draws the decor view on the UI
     * thread into a bitmap of the same size and saves it as a PNG. The quality 100 has no effect,
     * since PNG is lossless.
     */
    private fun write(name: String) {
        rule.waitForIdle()
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            rule.runOnUiThread { view.draw(Canvas(bitmap)) }
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Walks the unmerged semantics tree level by level and stops at the first level with no
        // children. Each node gives its Text, or else its ContentDescription, and nodes with
        // neither are skipped, so the lines come out breadth-first rather than in reading order.
        val text = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.takeIf { it.isNotEmpty() } }
                .flatten().mapNotNull { node ->
                    (node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                        ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "))
                }.toList()
        }
        File(dir, "$name.txt").writeText(text.joinToString("\n"))
        println("== $name ==\n" + text.joinToString("\n"))
    }

    @Test fun run() {
        write("hub")
        for (screen in listOf("Play", "Analyse", "Options")) {
            rule.onAllNodesWithText(screen)[0].performClick()
            write(screen.lowercase())
            // Home is pressed through its OnClick action, with no touch injected, so the next
            // screen is opened from the hub.
            rule.onNodeWithText("Home").performSemanticsAction(SemanticsActions.OnClick)
        }
    }
}
