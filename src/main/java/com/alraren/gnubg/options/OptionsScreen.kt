/*
 * The Options screen: one row per switch, a radio row per board theme, the match-length and
 * noise steppers for the Play game and the bug report row. Every change goes through the view
 * model, which keeps it and recolours every screen at once.
 */
package com.alraren.gnubg.options

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.RadioButtonColors
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.BuildConfig
import com.alraren.gnubg.Engine
import com.alraren.gnubg.engine.BoardTheme
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.engine.GameViewModel
import com.alraren.gnubg.play.GameButton
import com.alraren.gnubg.play.LocalBoardPalette
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The getter reads LocalBoardPalette each time it is called while composing, so switches take the
 * colours of whichever palette is provided at that point. A checked switch has a uiTextPrimary
 * thumb on a uiActionPositive track, and an unchecked one has a uiTextDisabled thumb on a
 * uiChipOff track.
 */
val switchColors: SwitchColors
    @Composable get() = LocalBoardPalette.current.let {
        SwitchDefaults.colors(checkedThumbColor = it.uiTextPrimary, checkedTrackColor = it.uiActionPositive,
            uncheckedThumbColor = it.uiTextDisabled, uncheckedTrackColor = it.uiChipOff)
    }

/**
 * Like switchColors, this reads the current palette while composing. A selected radio uses
 * uiActionRoll and an unselected one uses uiTextDisabled.
 */
val radioColors: RadioButtonColors
    @Composable get() = LocalBoardPalette.current.let {
        RadioButtonDefaults.colors(selectedColor = it.uiActionRoll, unselectedColor = it.uiTextDisabled)
    }

/**
 * Every row reads the single settings snapshot taken at the top, while taps write through vm. What
 * a row shows is what was read at this composition, not whatever vm holds at the moment of a tap.
 */
@Composable
fun OptionsScreen(vm: GameViewModel, onBackToHub: () -> Unit) {
    // The whole screen reads this one value per composition, and the lambdas below capture it. The
    // steppers therefore step from the value that is on screen.
    val settings = vm.settings.value
    val pal = LocalBoardPalette.current
    val ctx = LocalContext.current
    // Coroutines launched from this scope belong to this composition, so a bug report still in
    // progress is cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Any Text below without an explicit colour, such as the theme names and the stepper values,
    // takes uiTextPrimary from LocalContentColor.
    CompositionLocalProvider(LocalContentColor provides pal.uiTextPrimary) {
        Column(
            Modifier.fillMaxSize().background(pal.uiPanelDeep).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text("Options", fontSize = 20.sp)
            // Each entry pairs a label with a composable lambda. Every lambda captures the same
            // settings and vm.
            val switches: List<Pair<String, @Composable () -> Unit>> = listOf(
                "Hint" to { HintSwitchContent(settings, vm) },
                "Tutor mode" to { TutorModeSwitchContent(settings, vm) },
                "Show equity" to { ShowEquitySwitchContent(settings, vm) },
                "Show MWC" to { ShowMwcSwitchContent(settings, vm) },
                "Pip count" to { ShowPipCountSwitchContent(settings, vm) },
                "Point numbers" to { ShowPointNumbersSwitchContent(settings, vm) },
            )
            for ((label, switch) in switches) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The fixed 160 dp label width lines up the switches in one column, and the
                    // stepper rows below use the same width.
                    Text(label, Modifier.width(160.dp), color = pal.uiTextSecondary)
                    switch()
                }
            }
            Text("Board theme", color = pal.uiTextSecondary)
            // There is one radio row per BoardTheme constant, in declaration order.
            for (theme in BoardTheme.values()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    BoardThemeRadioContent(settings, theme, vm)
                    Text(theme.label)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Match length", Modifier.width(160.dp), color = pal.uiTextSecondary)
                // The range 1..25 is kept only by turning off these taps at the ends: at 1 the
                // minus row ignores taps, and at 25 the plus row does.
                Row(Modifier.clickable(enabled = settings.matchLength > 1) { vm.matchLength -= 1 }.padding(8.dp)) {
                    StepperMinusText(pal)
                }
                Text("${settings.matchLength}")
                Row(Modifier.clickable(enabled = settings.matchLength < 25) { vm.matchLength += 1 }.padding(8.dp)) {
                    // StepperPlusContent(pal) returns something callable, and it is called here
                    // with this Row's scope as its argument.
                    StepperPlusContent(pal)(this)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("gnubg's noise", Modifier.width(160.dp), color = pal.uiTextSecondary)
                // noiseStep rounds to the nearest twentieth before stepping, so the value lands
                // back on the 0.05 grid. For example, 0.27 becomes roundToInt(5.4) = 5, plus 1
                // gives 6, which is 0.30. Stepping down from 0.02 gives 0, and the minus row is
                // then disabled.
                Row(Modifier.clickable(enabled = settings.noise > 0f) { vm.noise = noiseStep(settings.noise, -1) }.padding(8.dp)) {
                    FloatStepperMinusText(pal)
                }
                // String.format with no Locale uses the device's default locale, so the decimal
                // separator may be a comma.
                Text(String.format("%.2f", settings.noise))
                // The upper bound is the same one noiseStep clamps to, index 10 of 20, which is
                // 0.5.
                Row(Modifier.clickable(enabled = settings.noise < 0.5f) { vm.noise = noiseStep(settings.noise, 1) }.padding(8.dp)) {
                    FloatStepperPlusText(pal)
                }
            }
            // sendBugReport suspends while it fetches the IDs, so it runs in a coroutine. It
            // reports the settings captured at this composition.
            Row(Modifier.clickable { scope.launch { sendBugReport(ctx, settings) } }.padding(vertical = 12.dp)) {
                GenerateBugReportLabel()
            }
            GameButton("Home", pal.uiButtonNeutral) { onBackToHub() }
        }
    }
}

/** The noise one step of 0.05 up or down, held between 0 and 0.5. */
private fun noiseStep(noise: Float, dir: Int) = ((noise * 20).roundToInt() + dir).coerceIn(0, 10) / 20f

/** Hands a plain text report (version, build, settings, the current IDs) to the share sheet. */
private suspend fun sendBugReport(ctx: Context, settings: GameSettings) {
    // The IDs are fetched on the IO dispatcher. runCatching turns any throw from Engine.currentIds
    // into null, and the report then reads "Position none".
    val ids = withContext(Dispatchers.IO) { runCatching { Engine.currentIds() }.getOrNull() }
    // trimMargin strips each line up to and including its leading "|", and drops the blank first
    // and last lines. Settings are written through their toString.
    val text = """
        |Bug report
        |Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}), ${BuildConfig.BUILD_TYPE}
        |Built ${BuildConfig.BUILD_STAMP_UTC}, commit ${BuildConfig.GIT_COMMIT}
        |Settings $settings
        |Position ${ids?.joinToString(":") ?: "none"}
        |""".trimMargin()
    // With ACTION_SEND and the type text/plain, any app that accepts shared text can receive the
    // report.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, "Bug report ${BuildConfig.APPLICATION_ID} ${BuildConfig.VERSION_NAME}")
        .putExtra(Intent.EXTRA_TEXT, text)
    // Wrapping the intent in createChooser shows the picker every time, rather than reusing a
    // default app.
    ctx.startActivity(Intent.createChooser(send, "Send bug report"))
}
