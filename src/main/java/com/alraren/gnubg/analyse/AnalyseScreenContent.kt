/*
 * Lays out the whole analyse screen from state holders that the caller owns, and reads and writes
 * those MutableStates directly instead of keeping its own. Two of them pick what is shown: editing
 * switches both panes to the position editor, and otherwise result decides between the ID paste
 * form and the analysis view. Every action button hands the shared holders and the coroutine scope
 * to a helper (evaluateEdit, applyId, beginEdit, copyCurrent, doSwap, doRollout,
 * doCandidatesRollout), so one click can update busy, status, result and the view flags together.
 * Most buttons are disabled while busy is true, which keeps a second job from starting while one
 * is still running.
 */
package com.alraren.gnubg.analyse

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alraren.gnubg.Engine
import com.alraren.gnubg.engine.GameSettings
import com.alraren.gnubg.play.GameButton
import com.alraren.gnubg.play.LocalBoardPalette
import com.alraren.gnubg.shared.PlusUi
import com.alraren.gnubg.shared.Unscaled
import kotlinx.coroutines.CoroutineScope

// Body of the analyse screen: the board on the left, the position controls
// and the analysis results on the right, the title and settings icon on top.
@Composable
internal fun AnalyseScreenContent(
    onOpenSettings: (() -> Unit)?,
    result: MutableState<AnalyseResult?>,
    editing: MutableState<Boolean>,
    settings: GameSettings,
    editBoard: MutableState<IntArray>,
    editD0: MutableState<Int>,
    editD1: MutableState<Int>,
    editScoreH: MutableState<Int>,
    editScoreE: MutableState<Int>,
    editMatchTo: MutableState<Int>,
    editCube: MutableState<Int>,
    editCubeOwner: MutableState<Int>,
    editTurn: MutableState<Int>,
    editTool: MutableState<Int>,
    selectedMove: MutableState<Int?>,
    candSnap: MutableState<RolloutSnap?>,
    onBackToHub: () -> Unit,
    editCrawford: MutableState<Boolean>,
    scope: CoroutineScope,
    lastIdPrefs: SharedPreferences,
    busy: MutableState<Boolean>,
    status: MutableState<String?>,
    idText: MutableState<String>,
    rolloutRes: MutableState<FloatArray?>,
    askSwap: MutableState<Boolean>,
    viewFlipped: MutableState<Boolean>,
    rolloutNext: MutableState<Boolean>,
    listCapacity: MutableState<Int>,
    listPage: MutableState<Int>,
    ctx: Context,
    candRolling: MutableState<Boolean>,
    rolloutBusy: MutableState<Boolean>,
) {
    // Every colour on the screen comes from this composition-local palette except fixed white and
    // PlusUi.interactive, so a different palette provided above this composable recolours the
    // panels and chips with no change here.
    val palette = LocalBoardPalette.current
    // The outer Box is there so that the title and the settings icon, emitted after the Row, can
    // be aligned to its corners and drawn on top of both panes.
    Box(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxSize()
                .background(palette.uiPanelDeep)
                .padding(16.dp)
        ) {
            // The board pane and the right column both have weight 1, so each gets half of the
            // width. The 44dp top padding keeps the board below the overlaid title and settings
            // icon.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(top = 44.dp),
                contentAlignment = Alignment.Center
            ) {
                // result is read once into a local so that the last branch can use it as non-null.
                // editing is tested first, so the editor shows whenever it is on, whether or not a
                // result is also set.
                val res = result.value
                if (editing.value) {
                    Unscaled {
                        // AnalyseScreenEditBoard gets the same holders that the controls in the right column
                        // write, including editTool. The board and the buttons therefore work on
                        // one shared edit state.
                        AnalyseScreenEditBoard(
                            settings, editBoard, editD0, editD1, editScoreH, editScoreE,
                            editMatchTo, editCube, editCubeOwner, editTurn, editTool
                        )
                    }
                } else if (res == null) {
                    // This prompt appears only when no result is set and no edit is in progress.
                    Text(
                        "Paste a position to analyse, or set one up.",
                        color = palette.uiTextSecondary,
                        fontSize = 16.sp
                    )
                } else {
                    Unscaled {
                        // AnalyseScreenResultBoard shares selectedMove and candSnap with the candidate list and
                        // the rollout rows in the right column.
                        AnalyseScreenResultBoard(settings, res, selectedMove, candSnap)
                    }
                }
            }
            Spacer(Modifier.width(16.dp))
            // The inner weighted column takes all the height above the bottom button row
            // (Edit/Back or Home). That row is laid out last, so it stays pinned to the bottom of
            // the pane.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Edit mode. The controls column below has weight 1, which leaves the Analyse
                    // / Roll out / Cancel row directly beneath it at a fixed height.
                    if (editing.value) {
                        Column(
                            Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .padding(top = 36.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            // Tool picker and start position
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // editTool takes 0, 1 or 2 for White, Black and Erase. Each chip
                                // is highlighted only while its own value is the current one.
                                GameButton(
                                    "White",
                                    if (editTool.value == 0) palette.uiChipOn else palette.uiChipOff,
                                    compact = true
                                ) { editTool.value = 0 }
                                GameButton(
                                    "Black",
                                    if (editTool.value == 1) palette.uiChipOn else palette.uiChipOff,
                                    compact = true
                                ) { editTool.value = 1 }
                                GameButton(
                                    "Erase",
                                    if (editTool.value == 2) palette.uiChipOn else palette.uiChipOff,
                                    compact = true
                                ) { editTool.value = 2 }
                                // Start pos resets only the board. Dice, turn, score, cube and
                                // match length keep their current values.
                                GameButton("Start pos", palette.uiButtonNeutral, compact = true) {
                                    // A new array is assigned instead of changing the old one in
                                    // place. An IntArray compares by identity, so only a new
                                    // reference makes the MutableState report a change and trigger
                                    // recomposition. The 50 entries form two halves of 25 with
                                    // identical counts of 5, 3, 5 and 2, which is 15 for each
                                    // side.
                                    editBoard.value = intArrayOf(
                                        0, 0, 0, 0, 0, 5, 0, 3, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0,
                                        0, 0, 0, 0, 0, 5, 0, 3, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0
                                    )
                                }
                            }
                            // Side on roll and dice
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("On roll", color = palette.uiTextSecondary, fontSize = 13.sp)
                                // editTurn is 0 when the player is on roll and 1 when gnubg is on
                                // roll.
                                GameButton(
                                    "You",
                                    if (editTurn.value == 0) palette.uiChipOn else palette.uiChipOff,
                                    compact = true
                                ) { editTurn.value = 0 }
                                GameButton(
                                    "GNU",
                                    if (editTurn.value == 1) palette.uiChipOn else palette.uiChipOff,
                                    compact = true
                                ) { editTurn.value = 1 }
                                Spacer(Modifier.width(4.dp))
                                Text("Dice", color = palette.uiTextSecondary, fontSize = 13.sp)
                                // A die value of 0 means no die set and is shown as a dash.
                                GameButton(
                                    if (editD0.value == 0) "-" else "${editD0.value}",
                                    palette.uiChipOff,
                                    compact = true
                                ) {
                                    // The first die cycles through 0 to 6 and wraps at 7. It also
                                    // keeps the second die consistent with it. Example: d0=6, d1=3
                                    // gives d0=0 and therefore d1=0. A further tap gives d0=1, and
                                    // because d1 is 0 it becomes 1 as well. A tap from d0=1, d1=4
                                    // gives d0=2 and leaves d1 at 4.
                                    editD0.value = (editD0.value + 1) % 7
                                    editD1.value = if (editD0.value == 0) 0
                                    else if (editD1.value == 0) editD0.value
                                    else editD1.value
                                }
                                GameButton(
                                    if (editD1.value == 0) "-" else "${editD1.value}",
                                    palette.uiChipOff,
                                    compact = true
                                ) {
                                    // The second die ignores taps while the first die is 0, so it
                                    // can never be set without a first die. It cycles 0→1, 1→2 and
                                    // so on up to 6→1, and never returns to 0 from here.
                                    if (editD0.value > 0) {
                                        editD1.value = if (editD1.value < 6) editD1.value + 1 else 1
                                    }
                                }
                            }
                            // This hint depends only on editD0, because the dice buttons above
                            // never leave a second die set without a first.
                            Text(
                                if (editD0.value == 0) "No dice \u2192 gnubg makes the cube decision"
                                else "Dice set \u2192 gnubg ranks the chequer plays",
                                color = palette.uiTextDisabled,
                                fontSize = 11.sp
                            )
                            // Match length and Crawford
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("Match to", color = palette.uiTextSecondary, fontSize = 13.sp)
                                // The third argument gates the button, so minus is disabled at 0
                                // and plus at 25, which keeps the match length between 0 and 25. A
                                // length of 0 is shown as "money". Stepping down to 0 also clears
                                // Crawford, because the Crawford chip is hidden in that case and
                                // could no longer be switched off. Both scores are pulled down to
                                // the new length minus one.
                                GameButton("-", palette.uiButtonNeutral, editMatchTo.value > 0, true) {
                                    editMatchTo.value = editMatchTo.value - 1
                                    if (editMatchTo.value == 0) editCrawford.value = false
                                    val top = maxOf(editMatchTo.value - 1, 0)
                                    editScoreH.value = minOf(editScoreH.value, top)
                                    editScoreE.value = minOf(editScoreE.value, top)
                                }
                                Text(
                                    if (editMatchTo.value == 0) "money" else "${editMatchTo.value}",
                                    color = Color.White,
                                    fontSize = 14.sp
                                )
                                GameButton("+", palette.uiButtonNeutral, editMatchTo.value < 25, true) {
                                    editMatchTo.value = editMatchTo.value + 1
                                }
                                // The Crawford toggle exists only for a match, that is, a match
                                // length of at least 1.
                                if (editMatchTo.value > 0) {
                                    GameButton(
                                        "Crawford",
                                        if (editCrawford.value) palette.uiChipOn else palette.uiChipOff,
                                        compact = true
                                    ) { editCrawford.value = !editCrawford.value }
                                }
                            }
                            // The score row is shown only for a match. Each score is held between
                            // 0 and matchTo-1 by the button gates. Example: for a match to 5, the
                            // plus button is disabled once a score reaches 4.
                            if (editMatchTo.value > 0) {
                                // Score, only for a match
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // editScoreH is the player's score and editScoreE is gnubg's.
                                    // Their controls are built the same way.
                                    Text("Score you", color = palette.uiTextSecondary, fontSize = 13.sp)
                                    GameButton("-", palette.uiButtonNeutral, editScoreH.value > 0, true) {
                                        editScoreH.value = editScoreH.value - 1
                                    }
                                    Text("${editScoreH.value}", color = Color.White, fontSize = 14.sp)
                                    GameButton(
                                        "+",
                                        palette.uiButtonNeutral,
                                        editScoreH.value < editMatchTo.value - 1,
                                        true
                                    ) { editScoreH.value = editScoreH.value + 1 }
                                    Text("GNU", color = palette.uiTextSecondary, fontSize = 13.sp)
                                    GameButton("-", palette.uiButtonNeutral, editScoreE.value > 0, true) {
                                        editScoreE.value = editScoreE.value - 1
                                    }
                                    Text("${editScoreE.value}", color = Color.White, fontSize = 14.sp)
                                    GameButton(
                                        "+",
                                        palette.uiButtonNeutral,
                                        editScoreE.value < editMatchTo.value - 1,
                                        true
                                    ) { editScoreE.value = editScoreE.value + 1 }
                                }
                            }
                            // Cube value and owner
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("Cube", color = palette.uiTextSecondary, fontSize = 13.sp)
                                // The cube doubles on each tap: 1, 2, 4, 8, 16, 32, 64, and from
                                // 64 it goes back to 1. Returning to 1 also resets the owner to
                                // centred (-1).
                                GameButton("${editCube.value}", palette.uiChipOff, compact = true) {
                                    editCube.value = if (editCube.value >= 64) 1 else editCube.value * 2
                                    if (editCube.value == 1) editCubeOwner.value = -1
                                }
                                // editCubeOwner is -1 for centred, 0 for the player and 1 for
                                // gnubg. Any of the three can be picked directly with these chips.
                                GameButton(
                                    "Centred",
                                    if (editCubeOwner.value == -1) palette.uiChipOn else palette.uiChipOff,
                                    compact = true
                                ) { editCubeOwner.value = -1 }
                                GameButton(
                                    "You",
                                    if (editCubeOwner.value == 0) palette.uiChipOn else palette.uiChipOff,
                                    compact = true
                                ) { editCubeOwner.value = 0 }
                                GameButton(
                                    "GNU",
                                    if (editCubeOwner.value == 1) palette.uiChipOn else palette.uiChipOff,
                                    compact = true
                                ) { editCubeOwner.value = 1 }
                            }
                        }
                        // This row sits outside the weighted controls column, so the action
                        // buttons stay visible however tall the controls grow.
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Analyse passes every edit holder to evaluateEdit, together with the
                            // holders for status, idText, editing, rolloutRes, lastIdPrefs,
                            // askSwap, result and viewFlipped. That lets the helper report errors
                            // and switch the view. The label reads "Working..." while busy is
                            // true.
                            GameButton(
                                if (busy.value) "Working..." else "Analyse",
                                palette.uiActionPositive,
                                !busy.value,
                                true
                            ) {
                                evaluateEdit(
                                    scope, busy, editBoard, editD0, editD1, editTurn, editScoreH, editScoreE,
                                    editMatchTo, editCube, editCubeOwner, editCrawford, status, idText, editing,
                                    rolloutRes, lastIdPrefs, askSwap, result, viewFlipped
                                )
                            }
                            GameButton("Roll out", PlusUi.interactive, !busy.value, true) {
                                // Roll out differs from Analyse only in raising rolloutNext before
                                // the same evaluateEdit call.
                                rolloutNext.value = true
                                evaluateEdit(
                                    scope, busy, editBoard, editD0, editD1, editTurn, editScoreH, editScoreE,
                                    editMatchTo, editCube, editCubeOwner, editCrawford, status, idText, editing,
                                    rolloutRes, lastIdPrefs, askSwap, result, viewFlipped
                                )
                            }
                            GameButton("Cancel", palette.uiButtonNeutral, !busy.value, true) {
                                // Cancel only leaves edit mode. The edit holders keep their
                                // values, and result is not touched, so the screen returns to
                                // whichever view the current result selects.
                                editing.value = false
                            }
                        }
                    } else {
                        // Paste view, shown only while there is no result.
                        if (result.value == null) {
                            Spacer(Modifier.height(28.dp))
                            Text(
                                "Paste a GNU BG ID or an XGID. gnubg decides which it is.",
                                color = palette.uiTextSecondary,
                                fontSize = 13.sp
                            )
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .background(palette.uiPanel, RoundedCornerShape(8.dp))
                                    .padding(horizontal = 12.dp, vertical = 10.dp)
                            ) {
                                // The sample ID is drawn underneath the text field in the same Box
                                // while the field is empty, and acts as a placeholder. It is not
                                // passed to any of the helpers.
                                if (idText.value.isEmpty()) {
                                    Text(
                                        "4HPwATDgc/ABMA:cIkqAAAAAAAA",
                                        color = palette.uiTextDisabled,
                                        fontSize = 14.sp
                                    )
                                }
                                // The 52dp end padding leaves room for the "Clear" label, which is
                                // aligned to the right edge of the same Box, so typed text does
                                // not run underneath it.
                                BasicTextField(
                                    value = idText.value,
                                    onValueChange = { idText.value = it },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(end = 52.dp),
                                    textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                                    cursorBrush = SolidColor(Color.White)
                                )
                                // "Clear" appears only when there is text. It empties the field
                                // and clears status, so an error left over from an earlier attempt
                                // disappears with the text.
                                if (idText.value.isNotEmpty()) {
                                    Text(
                                        "Clear",
                                        modifier = Modifier
                                            .align(Alignment.CenterEnd)
                                            .clickable {
                                                idText.value = ""
                                                status.value = null
                                            }
                                            .padding(start = 8.dp, top = 4.dp, bottom = 4.dp),
                                        color = palette.uiTextSecondary,
                                        fontSize = 13.sp
                                    )
                                }
                            }
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Row(
                                    Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                                        // Analyse needs a non-blank ID. Text made only of
                                        // whitespace counts as empty and keeps the button
                                        // disabled.
                                        GameButton(
                                            if (busy.value) "Working..." else "Analyse",
                                            palette.uiActionPositive,
                                            !busy.value && idText.value.isNotBlank()
                                        ) {
                                            // applyId receives the ID text and the result-side
                                            // holders, but none of the edit holders.
                                            applyId(
                                                scope, busy, idText, rolloutRes, lastIdPrefs, askSwap, result,
                                                status, viewFlipped
                                            )
                                        }
                                    }
                                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                                        GameButton(
                                            "Roll out",
                                            PlusUi.interactive,
                                            !busy.value && idText.value.isNotBlank()
                                        ) {
                                            // As in edit mode, the roll-out variant raises
                                            // rolloutNext before the same applyId call.
                                            rolloutNext.value = true
                                            applyId(
                                                scope, busy, idText, rolloutRes, lastIdPrefs, askSwap, result,
                                                status, viewFlipped
                                            )
                                        }
                                    }
                                }
                                Row(
                                    Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                                        // copyCurrent gets only the scope and idText.
                                        GameButton("Copy current", palette.uiActionRoll, !busy.value) {
                                            copyCurrent(scope, idText)
                                        }
                                    }
                                    Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                                        GameButton("Set up", PlusUi.interactive, !busy.value) {
                                            // Set up calls beginEdit with the same arguments as
                                            // the Edit button further down, except that from here
                                            // result is always null.
                                            beginEdit(
                                                result, editBoard, editD0, editD1, editTurn, editScoreH,
                                                editScoreE, editMatchTo, editCube, editCubeOwner, editCrawford,
                                                status, askSwap, editing
                                            )
                                        }
                                    }
                                }
                            }
                            // The status message is rendered only in the paste view, so an error
                            // set while editing or while a result is shown appears here once the
                            // screen returns to this form.
                            status.value?.let {
                                Text(it, color = palette.uiActionNegative, fontSize = 14.sp)
                            }
                        }
                        // The paste form shows only when result is null and this block only when
                        // it is not, so the two never appear together.
                        val res = result.value
                        if (res != null) {
                            // While askSwap is set, the swap question sits above the analysis.
                            // Swap calls doSwap, which gets busy, rolloutRes, viewFlipped, askSwap
                            // and result. "Leave as is" only clears the flag and leaves the result
                            // and the orientation unchanged.
                            if (askSwap.value) {
                                Text(
                                    "This position has the player on roll at the top. Swap sides?",
                                    color = Color.White,
                                    fontSize = 14.sp
                                )
                                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                    GameButton("Swap", palette.uiActionPositive, !busy.value) {
                                        doSwap(scope, busy, rolloutRes, viewFlipped, askSwap, result)
                                    }
                                    GameButton("Leave as is", palette.uiButtonNeutral, !busy.value) {
                                        askSwap.value = false
                                    }
                                }
                            }
                            Column(
                                Modifier
                                    .weight(1f)
                                    .fillMaxWidth(),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // The match context appears at the top of every result, whether it
                                // is a cube decision or a chequer play.
                                MatchContext(res)
                                // Paging of the candidate list
                                val perPage = listCapacity.value.coerceAtLeast(1)
                                // This is ceiling division with at least one entry per page.
                                // Example: 23 candidates with a capacity of 10 give (23+9)/10 = 3
                                // pages. An empty list gives 0 pages.
                                val pages = (res.candidates.size + perPage - 1) / perPage
                                // The stored page is clamped to the last page here but is not
                                // written back. Example: listPage=5 with 3 pages shows page 2, and
                                // with 0 pages it shows page 0. The arrows write page±1, so the
                                // stored value catches up on the next tap.
                                val page = listPage.value.coerceAtMost((pages - 1).coerceAtLeast(0))
                                // The header row belongs only to chequer-play results, which are
                                // the ones where cubeText is null.
                                if (res.cubeText == null) {
                                    Row(
                                        Modifier.fillMaxWidth(),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        val snap = candSnap.value
                                        // Once a candidate rollout snapshot exists, the title
                                        // switches to the rollout description with its trial
                                        // count.
                                        Text(
                                            if (snap == null) "gnubg's candidates"
                                            else "Rollout \u2014 ${snap.trials} games each (cubeful, variance reduced)",
                                            modifier = Modifier.weight(1f),
                                            color = if (snap == null) palette.uiTextSecondary else PlusUi.interactive,
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                        // The paging arrows appear only for the plain candidate
                                        // list when it spans more than one page. Example: 23
                                        // candidates, 10 per page and page 2 give the label "21-23
                                        // of 23", and ">" is disabled.
                                        if (candSnap.value == null && pages > 1) {
                                            GameButton("<", palette.uiButtonNeutral, page > 0, true) {
                                                listPage.value = page - 1
                                            }
                                            Text(
                                                "${page * perPage + 1}-" +
                                                    "${minOf((page + 1) * perPage, res.candidates.size)} of " +
                                                    "${res.candidates.size}",
                                                modifier = Modifier.padding(horizontal = 6.dp),
                                                color = palette.uiTextSecondary,
                                                fontSize = 13.sp
                                            )
                                            GameButton(">", palette.uiButtonNeutral, page < pages - 1, true) {
                                                listPage.value = page + 1
                                            }
                                            Spacer(Modifier.width(8.dp))
                                        }
                                        // A candidate rollout can start only when there is no
                                        // snapshot yet, none is already rolling and there is at
                                        // least one candidate. It is also disabled while busy or
                                        // rolloutBusy is set. doCandidatesRollout receives ctx and
                                        // the holders it needs to publish progress.
                                        if (candSnap.value == null && !candRolling.value && res.candidates.isNotEmpty()) {
                                            GameButton(
                                                "Roll out",
                                                PlusUi.interactive,
                                                !busy.value && !rolloutBusy.value,
                                                true
                                            ) {
                                                doCandidatesRollout(
                                                    ctx, scope, result, busy, rolloutBusy, candRolling, candSnap
                                                )
                                            }
                                        }
                                        if (candRolling.value) {
                                            // The Cancel button calls Engine.rolloutCancel
                                            // directly and is not gated by busy, so it stays
                                            // usable for as long as candRolling is true.
                                            GameButton("Cancel", palette.uiButtonNeutral, compact = true) {
                                                Engine.rolloutCancel()
                                            }
                                        }
                                    }
                                }
                                // Cube-decision results show gnubg's verdict text first, then the
                                // chances, the action equities and the rollout row.
                                if (res.cubeText != null) {
                                    Row {
                                        Text(
                                            "gnubg's verdict:  ",
                                            color = palette.uiTextSecondary,
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                        Text(
                                            res.cubeText,
                                            color = Color.White,
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                    Column(
                                        Modifier.fillMaxWidth(),
                                        verticalArrangement = Arrangement.spacedBy(2.dp)
                                    ) {
                                        // The layout of cubeWin, as read here: [0..2] are the
                                        // player's win, gammon and backgammon; [3..4] are the
                                        // opponent's gammon and backgammon; [5] and [6] are the
                                        // cubeless and cubeful equities.
                                        res.cubeWin?.let { w ->
                                            chanceRow(palette, "", "Win", "Gammon", "Backgmn", true)
                                            chanceRow(palette, "Player", pct(w[0]), pct(w[1]), pct(w[2]), false)
                                            // The opponent's win chance is not read from the array
                                            // but derived as 1 minus the player's win. Example:
                                            // w[0]=0.62 shows 38% for the opponent.
                                            chanceRow(palette, "Opp", pct(1f - w[0]), pct(w[3]), pct(w[4]), false)
                                            Text(
                                                "Cubeless ${eq(w[5])}    Cubeful ${eq(w[6])}",
                                                color = palette.uiTextSecondary,
                                                fontSize = 12.sp
                                            )
                                        }
                                        // The three action rows are skipped whenever cubeDecision
                                        // equals 15. Otherwise each row takes one of the entries
                                        // e[1] to e[3], and the whole array is passed along with
                                        // it.
                                        if (res.cubeDecision != 15) {
                                            res.cubeEq?.let { e ->
                                                actionRow(e, palette, "No double", e[1])
                                                actionRow(e, palette, "Double, take", e[2])
                                                actionRow(e, palette, "Double, pass", e[3])
                                            }
                                        }
                                        Row(
                                            Modifier
                                                .fillMaxWidth()
                                                .padding(top = 4.dp),
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // Once rollout results exist, they replace the Rollout
                                            // button. At least 14 values are required because
                                            // indices up to 13 are read below.
                                            val ro = rolloutRes.value
                                            if (ro != null && ro.size >= 14) {
                                                Column(
                                                    Modifier.weight(1f),
                                                    verticalArrangement = Arrangement.spacedBy(1.dp)
                                                ) {
                                                    Text(
                                                        "Rollout, 144 games (cubeful, variance reduced)",
                                                        color = palette.uiTextSecondary,
                                                        fontSize = 11.sp,
                                                        fontWeight = FontWeight.Bold
                                                    )
                                                    // The values are read in pairs: ro[0] is the win
                                                    // chance and ro[7] its ±, and ro[6] is the cubeful
                                                    // equity and ro[13] its ±, printed to three
                                                    // decimals.
                                                    Text(
                                                        "Win ${pct(ro[0])} \u00b1 ${pct(ro[7])}    " +
                                                            "Cubeful ${eq(ro[6])} \u00b1 ${String.format("%.3f", ro[13])}",
                                                        color = palette.uiTextSecondary,
                                                        fontSize = 12.sp
                                                    )
                                                }
                                            } else {
                                                Box(Modifier.weight(1f)) {
                                                    GameButton(
                                                        if (rolloutBusy.value) "Rolling out..." else "Rollout",
                                                        PlusUi.interactive,
                                                        !rolloutBusy.value && !busy.value,
                                                        true
                                                    ) {
                                                        // doRollout receives result, busy, rolloutBusy and
                                                        // rolloutRes. The button is disabled while either
                                                        // busy flag is set.
                                                        doRollout(scope, result, busy, rolloutBusy, rolloutRes)
                                                    }
                                                }
                                            }
                                            // The name of the match equity table comes from
                                            // settings and is shown whether or not a rollout has
                                            // run.
                                            Text(
                                                "MET ${settings.metTable.displayName}",
                                                color = palette.uiTextDisabled,
                                                fontSize = 11.sp
                                            )
                                        }
                                    }
                                } else if (res.noDice) {
                                    // A chequer-play result that has no dice gets this note
                                    // instead of a list.
                                    Text(
                                        "No dice in this position, so there is no chequer play to rank.",
                                        color = palette.uiTextDisabled,
                                        fontSize = 13.sp
                                    )
                                } else {
                                    val snap = candSnap.value
                                    if (snap == null) {
                                        // best is the equity of the first candidate, or 0 when the
                                        // list is empty. It is passed to CandidateBoxContent with the
                                        // page values computed above.
                                        val best = if (res.candidates.isEmpty()) 0f else res.candidates[0].equity
                                        // getOrNull turns a selection index that is past the end
                                        // of the list into null, so a stale selection falls back
                                        // to the tap hint instead of failing.
                                        val picked = selectedMove.value?.let { res.candidates.getOrNull(it) }
                                        Text(
                                            if (picked == null) "Tap a move for its chances and arrow."
                                            else outputsLine(picked.outputs),
                                            color = palette.uiTextSecondary,
                                            fontSize = 12.sp,
                                            maxLines = 1
                                        )
                                        BoxWithConstraints(
                                            Modifier
                                                .weight(1f)
                                                .fillMaxWidth()
                                        ) {
                                            // CandidateBoxContent receives listCapacity, the same holder
                                            // that perPage is read from above.
                                            CandidateBoxContent(listCapacity, res, page, perPage, palette, selectedMove, best)(this)
                                        }
                                    } else {
                                        // While a rollout snapshot exists, the paged list is
                                        // replaced by every candidate in the snapshot, each
                                        // followed by its rollout progress.
                                        snap.cands.forEachIndexed { i, cand ->
                                            Row(Modifier.fillMaxWidth()) {
                                                // Rows are numbered from 1. The "rolling" marker
                                                // appears only on the row at snap.current, and only
                                                // while candRolling is true. The first row is drawn
                                                // in white.
                                                Text(
                                                    "${i + 1}. ${cand.text}" +
                                                        (if (candRolling.value && i == snap.current) "  \u00b7 rolling" else ""),
                                                    modifier = Modifier.weight(1f),
                                                    color = if (i == 0) Color.White else palette.uiTextSecondary,
                                                    fontSize = 13.sp
                                                )
                                                // The equity is shown with a sign and three decimals
                                                // only after at least one trial has finished. Before
                                                // that a dash stands in its place, and done/trials
                                                // shows the progress, for example 0/144.
                                                val equity = if (cand.done > 0) String.format("%+.3f", cand.equity)
                                                else "\u2014"
                                                Text(
                                                    "$equity  ${cand.done}/${snap.trials}",
                                                    color = if (i == 0) Color.White else palette.uiTextDisabled,
                                                    fontSize = 13.sp
                                                )
                                            }
                                        }
                                        // The seed comes from the snapshot, so the footer names
                                        // the seed that this particular rollout used.
                                        Text(
                                            "Seed ${snap.seed} \u2014 the same seed and settings in desktop gnubg reproduce these numbers.",
                                            color = palette.uiTextDisabled,
                                            fontSize = 11.sp
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // The bottom row shows Edit and Back while a result is on screen and not being
                // edited. In every other state, editing included, it shows Home.
                if (result.value != null && !editing.value) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
                    ) {
                        // Edit is also disabled while a candidate rollout is running, not only
                        // while busy.
                        GameButton("Edit", PlusUi.interactive, !busy.value && !candRolling.value, true) {
                            beginEdit(
                                result, editBoard, editD0, editD1, editTurn, editScoreH, editScoreE,
                                editMatchTo, editCube, editCubeOwner, editCrawford, status, askSwap, editing
                            )
                        }
                        // Back clears result, status, askSwap and rolloutRes, which brings back
                        // the paste view. idText is left alone, so the last ID stays in the field.
                        GameButton("Back", palette.uiButtonNeutral, !busy.value, true) {
                            result.value = null
                            status.value = null
                            askSwap.value = false
                            rolloutRes.value = null
                        }
                    }
                } else {
                    // Home just calls onBackToHub and leaves every state holder as it is.
                    GameButton("Home", palette.uiButtonNeutral, !busy.value, true) { onBackToHub() }
                }
            }
        }
        // The title is drawn over the top-right corner of the outer Box, above the right column's
        // 36dp and 28dp top offsets.
        Text(
            "Analyse Position",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 12.dp, end = 16.dp),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // The settings icon appears only when a callback is supplied, and sits in the top-left
        // corner above the board pane's 44dp top padding.
        if (onOpenSettings != null) {
            Icon(
                Icons.Filled.Settings,
                contentDescription = "Settings",
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 16.dp, top = 12.dp)
                    .size(28.dp)
                    .clickable { onOpenSettings() },
                tint = palette.uiTextSecondary
            )
        }
    }
}
