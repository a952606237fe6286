/*
 * The Analyse screen: owns every state holder AnalyseScreenContent takes, and the helpers its
 * buttons call. Each helper runs gnubg off the main thread through Engine and then sets busy,
 * status and result.
 */
package com.alraren.gnubg.analyse

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import com.alraren.gnubg.Engine
import com.alraren.gnubg.engine.GameViewModel
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Games a rollout plays for the cube decision and for each candidate. */
private const val TRIALS = 144

/** Candidates a rollout takes: as many as Engine.rolloutStatus's buffer holds. */
private const val ROLLOUT_CANDIDATES = 20

@Composable
fun AnalyseScreen(vm: GameViewModel, onOpenSettings: () -> Unit, onBackToHub: () -> Unit) {
    val ctx = LocalContext.current
    val lastIdPrefs = remember { ctx.getSharedPreferences("analyse", Context.MODE_PRIVATE) }
    val scope = rememberCoroutineScope()
    val result = remember { mutableStateOf<AnalyseResult?>(null) }
    val editing = remember { mutableStateOf(false) }
    val editBoard = remember { mutableStateOf(GameViewModel.START) }
    val editD0 = remember { mutableStateOf(0) }
    val editD1 = remember { mutableStateOf(0) }
    val editScoreH = remember { mutableStateOf(0) }
    val editScoreE = remember { mutableStateOf(0) }
    val editMatchTo = remember { mutableStateOf(0) }
    val editCube = remember { mutableStateOf(1) }
    val editCubeOwner = remember { mutableStateOf(-1) }
    val editTurn = remember { mutableStateOf(0) }
    val editTool = remember { mutableStateOf(0) }
    val editCrawford = remember { mutableStateOf(false) }
    val selectedMove = remember { mutableStateOf<Int?>(null) }
    val candSnap = remember { mutableStateOf<RolloutSnap?>(null) }
    val busy = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<String?>(null) }
    val idText = remember { mutableStateOf(lastIdPrefs.getString("lastId", "") ?: "") }
    val rolloutRes = remember { mutableStateOf<FloatArray?>(null) }
    val askSwap = remember { mutableStateOf(false) }
    val viewFlipped = remember { mutableStateOf(false) }
    val rolloutNext = remember { mutableStateOf(false) }
    val listCapacity = remember { mutableStateOf(10) }
    val listPage = remember { mutableStateOf(0) }
    val candRolling = remember { mutableStateOf(false) }
    val rolloutBusy = remember { mutableStateOf(false) }

    val view = LocalView.current
    DisposableEffect(view) {
        view.rootView.keepScreenOn = true
        KeepScreenOnDisposer(view.rootView)
    }
    // A new result starts with no selection, no candidate rollout and the first page.
    LaunchedEffect(result.value) {
        selectedMove.value = null
        candSnap.value = null
        listPage.value = 0
    }
    val res = result.value
    LaunchedEffect(candRolling.value) {
        if (candRolling.value && res != null) pollCandidateRollout(res, candSnap)
    }
    // Roll out (paste or editor) raised rolloutNext: once the evaluation is done, roll out what it gave.
    LaunchedEffect(busy.value, res) {
        if (busy.value || !rolloutNext.value) return@LaunchedEffect
        rolloutNext.value = false
        if (res?.cubeText != null) doRollout(scope, result, busy, rolloutBusy, rolloutRes)
        else if (res != null && res.candidates.isNotEmpty())
            doCandidatesRollout(ctx, scope, result, busy, rolloutBusy, candRolling, candSnap)
    }
    AnalyseScreenContent(
        onOpenSettings, result, editing, vm.settings.value, editBoard, editD0, editD1, editScoreH,
        editScoreE, editMatchTo, editCube, editCubeOwner, editTurn, editTool, selectedMove, candSnap,
        onBackToHub, editCrawford, scope, lastIdPrefs, busy, status, idText, rolloutRes, askSwap,
        viewFlipped, rolloutNext, listCapacity, listPage, ctx, candRolling, rolloutBusy
    )
}

/** Evaluates gnubg's current position into result, after a new ID was set. */
private suspend fun showEvaluation(
    idText: MutableState<String>, rolloutRes: MutableState<FloatArray?>, lastIdPrefs: SharedPreferences,
    askSwap: MutableState<Boolean>, result: MutableState<AnalyseResult?>, viewFlipped: MutableState<Boolean>,
) {
    val res = withContext(Dispatchers.IO) { resultOf(Engine.analyse()) }
    rolloutRes.value = null
    viewFlipped.value = false
    askSwap.value = res.onRoll == 1
    result.value = res
    lastIdPrefs.edit().putString("lastId", idText.value.trim()).apply()
}

/** Sets the pasted ID in gnubg (through applyGnubgId) and evaluates it; a bad ID sets status. */
internal fun applyId(
    scope: CoroutineScope, busy: MutableState<Boolean>, idText: MutableState<String>,
    rolloutRes: MutableState<FloatArray?>, lastIdPrefs: SharedPreferences, askSwap: MutableState<Boolean>,
    result: MutableState<AnalyseResult?>, status: MutableState<String?>, viewFlipped: MutableState<Boolean>,
) {
    busy.value = true
    status.value = null
    scope.launch {
        try {
            if (withContext(Dispatchers.IO) { applyGnubgId(idText) } != 0) {
                status.value = "gnubg did not accept this ID: ${idText.value.trim()}"
            } else showEvaluation(idText, rolloutRes, lastIdPrefs, askSwap, result, viewFlipped)
        } catch (e: IllegalStateException) {
            status.value = e.message
        } finally {
            busy.value = false
        }
    }
}

/** Evaluates the position set up in the editor: its ID (through editIds) goes to the field and to gnubg. */
internal fun evaluateEdit(
    scope: CoroutineScope, busy: MutableState<Boolean>, editBoard: MutableState<IntArray>,
    editD0: MutableState<Int>, editD1: MutableState<Int>, editTurn: MutableState<Int>,
    editScoreH: MutableState<Int>, editScoreE: MutableState<Int>, editMatchTo: MutableState<Int>,
    editCube: MutableState<Int>, editCubeOwner: MutableState<Int>, editCrawford: MutableState<Boolean>,
    status: MutableState<String?>, idText: MutableState<String>, editing: MutableState<Boolean>,
    rolloutRes: MutableState<FloatArray?>, lastIdPrefs: SharedPreferences, askSwap: MutableState<Boolean>,
    result: MutableState<AnalyseResult?>, viewFlipped: MutableState<Boolean>,
) {
    busy.value = true
    status.value = null
    scope.launch {
        try {
            val ids = withContext(Dispatchers.IO) {
                editIds(editBoard, editD0, editD1, editTurn, editScoreH, editScoreE, editMatchTo,
                    editCube, editCubeOwner, editCrawford)
            }
            setIdText(idText, ids)
            if (withContext(Dispatchers.IO) { applyGnubgId(idText) } != 0) {
                status.value = "gnubg did not accept this position"
            } else showEvaluation(idText, rolloutRes, lastIdPrefs, askSwap, result, viewFlipped)
        } catch (e: IllegalStateException) {
            status.value = e.message
        } finally {
            editing.value = false
            busy.value = false
        }
    }
}

/** Opens the editor on the shown result's position, or on the start position when there is none. */
internal fun beginEdit(
    result: MutableState<AnalyseResult?>, editBoard: MutableState<IntArray>, editD0: MutableState<Int>,
    editD1: MutableState<Int>, editTurn: MutableState<Int>, editScoreH: MutableState<Int>,
    editScoreE: MutableState<Int>, editMatchTo: MutableState<Int>, editCube: MutableState<Int>,
    editCubeOwner: MutableState<Int>, editCrawford: MutableState<Boolean>, status: MutableState<String?>,
    askSwap: MutableState<Boolean>, editing: MutableState<Boolean>,
) {
    val r = result.value
    editBoard.value = r?.board?.copyOf() ?: GameViewModel.START
    if (r != null) {
        editD0.value = r.dice?.first ?: 0
        editD1.value = r.dice?.second ?: 0
        editTurn.value = r.onRoll
        editScoreH.value = r.score.first
        editScoreE.value = r.score.second
        editMatchTo.value = r.matchTo
        editCube.value = r.cube
        editCubeOwner.value = r.cubeOwner
        editCrawford.value = r.crawford
    }
    status.value = null
    askSwap.value = false
    editing.value = true
}

/** Fills the ID field with the current game's IDs (through loadIdText). */
internal fun copyCurrent(scope: CoroutineScope, idText: MutableState<String>) {
    scope.launch { loadIdText(idText) }
}

internal fun setIdText(idText: MutableState<String>, text: String) {
    idText.value = text
}

/** White and Black add a chequer of side 0 or 1 on the tapped point (or bar), Erase takes one off it. */
internal fun editTap(editBoard: MutableState<IntArray>, editTool: MutableState<Int>, p: Int) {
    if (p > 24) return
    val b = editBoard.value.copyOf()
    // The tapped place in each side's half: the player's index p is gnubg's 23 - p; the bars are 24.
    val at = intArrayOf(p, if (p == 24) 49 else 25 + 23 - p)
    when (val tool = editTool.value) {
        0, 1 -> {
            val other = at[1 - tool]
            if ((0..24).sumOf { b[tool * 25 + it] } >= 15 || (p < 24 && b[other] > 0)) return
            b[at[tool]]++
        }
        else -> {
            val side = if (b[at[0]] > 0) 0 else if (b[at[1]] > 0) 1 else return
            b[at[side]]--
        }
    }
    editBoard.value = b
}

/** Gives the turn to the other side of the shown position and evaluates it again. */
internal fun doSwap(
    scope: CoroutineScope, busy: MutableState<Boolean>, rolloutRes: MutableState<FloatArray?>,
    viewFlipped: MutableState<Boolean>, askSwap: MutableState<Boolean>, result: MutableState<AnalyseResult?>,
) {
    busy.value = true
    scope.launch {
        result.value = withContext(Dispatchers.IO) { resultOf(Engine.swap()) }
        rolloutRes.value = null
        viewFlipped.value = !viewFlipped.value
        askSwap.value = false
        busy.value = false
    }
}

/** Rolls out the cube decision of the shown position; the means and their errors go to rolloutRes. */
internal fun doRollout(
    scope: CoroutineScope, result: MutableState<AnalyseResult?>, busy: MutableState<Boolean>,
    rolloutBusy: MutableState<Boolean>, rolloutRes: MutableState<FloatArray?>,
) {
    if (result.value == null || busy.value) return
    rolloutBusy.value = true
    scope.launch {
        rolloutRes.value = withContext(Dispatchers.IO) { Engine.rollout(TRIALS, Random.nextInt(1, 100000)) }
        rolloutBusy.value = false
    }
}

/** Rolls out the shown candidates; the screen polls the progress while candRolling is true. */
internal fun doCandidatesRollout(
    ctx: Context, scope: CoroutineScope, result: MutableState<AnalyseResult?>, busy: MutableState<Boolean>,
    rolloutBusy: MutableState<Boolean>, candRolling: MutableState<Boolean>, candSnap: MutableState<RolloutSnap?>,
) {
    val res = result.value ?: return
    if (busy.value) return
    rolloutBusy.value = true
    candRolling.value = true
    scope.launch {
        val done = withContext(Dispatchers.IO) {
            Engine.rollout(TRIALS, Random.nextInt(1, 100000), res.candidates.take(ROLLOUT_CANDIDATES).map { it.anMove })
        }
        val buf = IntArray(206)
        Engine.rolloutStatus(buf)
        candSnap.value = decodeRollout(buf, res.rawBoard)
        candRolling.value = false
        rolloutBusy.value = false
        Handler(ctx.mainLooper).post {
            Toast.makeText(ctx, if (done == null) "Rollout cancelled" else "Rollout done", Toast.LENGTH_SHORT).show()
        }
    }
}
