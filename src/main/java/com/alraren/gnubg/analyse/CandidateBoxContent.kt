/*
 * Draws one page of analysis candidates as a column of fixed-height rows, each with the move text
 * and an equity label. The caller supplies the page index and capacity, and receives back through
 * listCapacity how many rows fit the available height. Tapping a row toggles the shared
 * selectedMove state, which also drives the row highlight.
 */
package com.alraren.gnubg.analyse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.play.BoardPalette

internal class CandidateBoxContent(
    private val listCapacity: MutableState<Int>,
    private val result: AnalyseResult,
    private val page: Int,
    private val capacity: Int,
    private val palette: BoardPalette,
    private val selectedMove: MutableState<Int?>,
    private val best: Float,
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        val density        = LocalDensity.current
        // Row height is 1.7 times the 14sp text size.
        val itemHeight     = with(density) { 14.sp.toDp() } * 1.7f
        // Rows that fit the box height, rounded down and kept at least 1; e.g. a 100dp box with
        // 23.8dp rows (14sp at font scale 1, times 1.7) gives 4.
        val visibleRows    = (scope.maxHeight / itemHeight).toInt().coerceAtLeast(1)
        // The write happens in a SideEffect after composition rather than during it, and only when
        // the value differs, so it does not force repeated recompositions.
        SideEffect { if (listCapacity.value != visibleRows) listCapacity.value = visibleRows }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            result.candidates.forEachIndexed { index, candidate ->
                if (index < page * capacity || index >= (page + 1) * capacity) return@forEachIndexed
                val isActive  = (selectedMove.value == index)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .background(if (isActive) palette.uiChipOff else Color.Transparent)
                        .clickable {
                            // Tapping the selected row clears the selection, and tapping any other
                            // row selects it.
                            selectedMove.value = if (selectedMove.value == index) null else index
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    Text(
                        text     = "${index + 1}. ${candidate.text}",
                        modifier = Modifier.weight(1f),
                        color    = if (index == 0) Color.White else palette.uiTextSecondary,
                        fontSize = 14.sp,
                        maxLines = 1,
                    )
                    // The first candidate shows its own equity and the others show their
                    // difference from best; e.g. 0.120 against a best of 0.250 prints -0.130.
                    val equityLabel =
                        if (index == 0) "%+.3f".format(candidate.equity)
                        else "%+.3f".format(candidate.equity - best)
                    Text(
                        text     = equityLabel,
                        color    = if (index == 0) Color.White else palette.uiTextDisabled,
                        fontSize = 14.sp,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
