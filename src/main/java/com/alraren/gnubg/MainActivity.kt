/*
 * The app's start: the hub (Home) with Play, Analyse and Options. One GameViewModel serves every
 * screen, and each screen is coloured from the palette of the board theme in the settings.
 */
package com.alraren.gnubg

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.analyse.AnalyseScreen
import com.alraren.gnubg.engine.GameViewModel
import com.alraren.gnubg.options.OptionsScreen
import com.alraren.gnubg.play.BoardPalettes
import com.alraren.gnubg.play.GameButton
import com.alraren.gnubg.play.LocalBoardPalette
import com.alraren.gnubg.play.PlayScreen

/**
 * Sets up the app's entry point: the activity makes one GameViewModel and hands it to App, which
 * shows one of four screens chosen by a remembered Screen value. Hub sets that value directly;
 * Play and Options get a callback back to HOME, and Analyse also gets one that opens Options.
 * Every screen takes its colours from LocalBoardPalette, which App derives from the view model's
 * board theme setting.
 */
enum class Screen { HOME, PLAY, ANALYSE, OPTIONS }

class MainActivity : ComponentActivity() {
    /**
     * Set in onCreate before setContent, so App never sees it uninitialised.
     */
    lateinit var vm: GameViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh view model is built on each onCreate, so settings reload from SharedPreferences
        // but the game in progress starts over.
        vm = GameViewModel(applicationContext)
        setContent { App(vm) }
    }
}

@Composable
fun App(vm: GameViewModel) {
    // Plain remember keeps the screen across recompositions but not across activity recreation,
    // which reopens HOME.
    val screen = remember { mutableStateOf(Screen.HOME) }
    val home = { screen.value = Screen.HOME }
    // Reading settings.value here makes a theme change recompose App and recolour every screen at
    // once.
    CompositionLocalProvider(LocalBoardPalette provides BoardPalettes.from(vm.settings.value.boardTheme)) {
        when (screen.value) {
            Screen.HOME -> Hub { screen.value = it }
            Screen.PLAY -> PlayScreen(vm, home)
            Screen.ANALYSE -> AnalyseScreen(vm, { screen.value = Screen.OPTIONS }, home)
            Screen.OPTIONS -> OptionsScreen(vm, home)
        }
    }
}

@Composable
private fun Hub(open: (Screen) -> Unit) {
    val palette = LocalBoardPalette.current
    Column(
        Modifier.fillMaxSize().background(palette.uiPanelDeep),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Backgammon", color = palette.uiTextPrimary, fontSize = 28.sp)
        GameButton("Play", palette.uiActionPositive) { open(Screen.PLAY) }
        GameButton("Analyse", palette.uiActionRoll) { open(Screen.ANALYSE) }
        GameButton("Options", palette.uiButtonNeutral) { open(Screen.OPTIONS) }
    }
}
